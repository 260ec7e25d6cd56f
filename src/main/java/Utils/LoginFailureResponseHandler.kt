/*
 * Discards the error response and runs onLoginFail on the activity's UI thread through
 * runOnUiThread.
 */
package Utils

import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.core.Response

class LoginFailureResponseHandler(private val activity: AppCompatActivity, private val onLoginFail: () -> Unit) : (Response) -> Unit {
    override fun invoke(errResp: com.github.kittinunf.fuel.core.Response) {
        activity.runOnUiThread {
            onLoginFail()
        }
    }
}

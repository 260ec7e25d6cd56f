/*
 * Ignores the response and runs onLoginFail on the activity's UI thread, so the action runs there
 * even when invoked from a network thread.
 */
package Utils

import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.core.Response

class LoginFailureHandler : (Response) -> Unit {
    private val activity: AppCompatActivity
    private val onLoginFail: () -> Unit


    constructor(activity: AppCompatActivity, onLoginFail: () -> Unit) {
        this.activity = activity
        this.onLoginFail = onLoginFail
    }

    override fun invoke(response: Response) {

        activity.runOnUiThread {
            onLoginFail()
        }

    }
}

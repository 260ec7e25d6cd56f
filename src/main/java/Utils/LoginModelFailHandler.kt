/*
 * Passes a failed login response to the given callback on the activity's UI thread, so the
 * callback may touch views.
 */
package Utils

import androidx.appcompat.app.AppCompatActivity

import com.github.kittinunf.fuel.core.Response

class LoginModelFailHandler(
    private val activity: AppCompatActivity,
    private val onLoginModelFail: (Response) -> Unit
) : (Response) -> Unit {
    override fun invoke(response: Response) {
        activity.runOnUiThread {
            onLoginModelFail(response)
        }
    }
}

package Utils

import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.core.Response

/**
 * Success callback for the second login attempt (the JSD login endpoint): the body is not read;
 * the session is set up, so the user and organisations models are loaded next, as after a
 * successful portal login.
 */
class doLoginAuthenticatedHandler(
    private val utilsClass: UtilsClass,
    private val activity: AppCompatActivity,
    private val userName: String,
    private val baseUrl: String,
    private val password: String,
    private val onLoginException: () -> Unit,
    private val onLoginSuccess: () -> Unit,
    private val onLoginModelFail: (Response) -> Unit
) : (Any) -> Unit
{
    override fun invoke(result: Any) {
        // The same callbacks are passed on, so the models load reports success or failure to the
        // caller as after the portal login.
        utilsClass.onSuccessFullLoggedIn(activity, userName, baseUrl, password, onLoginException, onLoginSuccess, onLoginModelFail)
    }
}

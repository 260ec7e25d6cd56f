/*
 * Handles a failed models API response. onFailure runs for every status first. Only HTTP 403 goes
 * further, and that work runs on the UI thread. A cloud user without the ignore flag sees the
 * unauthorized dialog. Every other user logs in again with the stored credentials, and
 * ModelsApiRetry gets the arguments needed to repeat the call with the same onSuccess and
 * onFailure.
 */
package Utils

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass

/**
 * Failure handler for getModelsAPI. Calls onFailure first; then, for HTTP 403,
 * shows the unauthorized dialog on cloud (unless ignored) or logs in again and
 * retries the request.
 */
class ModelsApiErrorHandler(
    private val onFailure: (Response) -> Unit,
    private val activity: FragmentActivity,
    private val globalUser: GlobalVariableClass,
    private val isAuthorizationDialogIgnored: Boolean,
    private val utilsClass: UtilsClass,
    private val baseUrl: String,
    private val fileName: String,
    private val dataBodyString: String,
    private val onSuccess: (data: Any) -> Unit
) : (Response) -> Unit
{
    override fun invoke(it: Response) {
        // The caller hears of the failure even when a login and retry follow.
        onFailure(it)
        if (it.statusCode == 403) {
            activity.runOnUiThread {
                // For example, isCloud true with ignored false shows the dialog; isCloud true with
                // ignored true, or isCloud false, logs in again.
                if (globalUser.isCloud && !isAuthorizationDialogIgnored) {
                    UtilsClass.showUnauthorizedDialog(activity)
                } else {
                    // The login uses globalUser.baseUrl, while the retry gets the baseUrl from the
                    // constructor, and the two need not be the same.
                    UtilsClass().doLogin(
                        activity as AppCompatActivity,
                        "CommonFunctions - errorHandler",
                        globalUser.baseUrl,
                        globalUser.userName,
                        globalUser.userPassword,
                        ModelsApiRetry(
                            utilsClass, activity, globalUser, baseUrl,
                            fileName, dataBodyString, isAuthorizationDialogIgnored,
                            onSuccess, onFailure
                        )
                    )
                }
            }
        }
    }
}

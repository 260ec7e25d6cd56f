package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass

/**
 * Runs after the fresh login that ModelsApiErrorHandler starts on a 403: sends the same models
 * request again with the same body and callbacks.
 */
class ModelsApiRetry(
    private val utilsClass: UtilsClass,
    private val activity: FragmentActivity,
    private val globalUser: GlobalVariableClass,
    private val baseUrl: String,
    private val fileName: String,
    private val dataBodyString: String,
    private val isAuthorizationDialogIgnored: Boolean,
    private val onSuccess: (data: Any) -> Unit,
    private val onFailure: (Response) -> Unit
) : () -> Unit
{
    // Each invoke sends one new request built only from the stored values. A failure goes to
    // onFailure unchanged.
    override fun invoke() {
        utilsClass.getModelsAPI(
            activity,
            globalUser,
            baseUrl,
            fileName,
            dataBodyString,
            isAuthorizationDialogIgnored,
            // A null result is not passed on, since onSuccess takes a non-null value.
            { result -> if (result != null) onSuccess(result) },
            onFailure
        )
    }
}

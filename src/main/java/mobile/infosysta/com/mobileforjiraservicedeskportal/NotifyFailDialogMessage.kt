package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.UtilsClass
import com.afollestad.materialdialogs.MaterialDialog
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

/**
 * Builds the failure message from the response, with unableToConnect as the fallback string.
 */
class NotifyFailDialogMessage(private val dialog: MaterialDialog,
                              private val requestFragment: RequestDetailsFragment,
                              private val response: Response): (org.jetbrains.anko.AnkoAsyncContext<MaterialDialog>) -> Unit {

    /**
     * The async context argument is unused; the message is set on the dialog passed in.
     */
    override fun invoke(doAsync: AnkoAsyncContext<MaterialDialog>) {
        dialog.message(text = UtilsClass.getErrorData(requestFragment.activity, response, R.string.unableToConnect))
    }
}

package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.UtilsClass
import com.afollestad.materialdialogs.MaterialDialog
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Builds the failure message from the response, with unableToConnect as the fallback string.
 */
class NotifyFailDialogMessage(private val dialog: MaterialDialog,
                              private val requestFragment: RequestDetailsFragment,
                              private val response: Response): (org.jetbrains.anko.AnkoAsyncContext<MaterialDialog>) -> Unit {

    /**
     * The async context argument is used only to post to the UI thread; the message is set on the
     * dialog passed in.
     */
    override fun invoke(doAsync: AnkoAsyncContext<MaterialDialog>) {
        val text = UtilsClass.getErrorData(requestFragment.activity, response, R.string.unableToConnect)
        doAsync.uiThread { dialog.message(text = text) }
    }
}

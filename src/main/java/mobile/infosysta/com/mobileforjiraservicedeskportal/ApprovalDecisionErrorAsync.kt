package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.UtilsClass

import com.afollestad.materialdialogs.MaterialDialog
import com.github.kittinunf.fuel.core.Response

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Background task for Anko doAsync that writes the failed approval response's error text into the
 * given dialog, falling back to the unableToConnect string.
 */
internal class ApprovalDecisionErrorAsync(private val dialog: MaterialDialog, private val fragment: DetailsInformationTabFragment, private val response : Response) : (AnkoAsyncContext<MaterialDialog>) -> Unit {
    /**
     * The AnkoAsyncContext argument is used only to post to the UI thread; only the captured dialog,
     * fragment and response are read.
     */
    override fun invoke(asyncContext: AnkoAsyncContext<MaterialDialog>) {
        val errorText = UtilsClass.getErrorData(fragment.activity, response, R.string.unableToConnect)
        asyncContext.uiThread { dialog.message(text = errorText) }
    }

}

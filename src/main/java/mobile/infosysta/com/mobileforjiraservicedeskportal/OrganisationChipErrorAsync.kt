/*
 * Background task started by OrganisationChipFailure: it builds error text from the failed
 * organisation response off the main thread, then posts it to the main thread as the alert
 * dialog's message.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.UtilsClass

import com.afollestad.materialdialogs.MaterialDialog
import com.github.kittinunf.fuel.core.Response

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class OrganisationChipErrorAsync(private val dialog: MaterialDialog, private val fragment: DetailsInformationTabFragment, private val response : Response) : (AnkoAsyncContext<MaterialDialog>) -> Unit{
    override fun invoke(asyncContext: AnkoAsyncContext<MaterialDialog>) {
        val message = UtilsClass.getErrorData(fragment.activity, response, R.string.unableToConnect)
        asyncContext.uiThread { dialog.message(text = message) }
    }
}

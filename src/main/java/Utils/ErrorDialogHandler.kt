/*
 * Runs as an Anko async block that sets the dialog's message to the error text taken from the
 * response, with unableToConnect as the fallback resource. The !! throws if getErrorData returns
 * null.
 */
package Utils

import android.content.Context

import com.afollestad.materialdialogs.MaterialDialog
import com.github.kittinunf.fuel.core.Response
import com.infosysta.mobile.mfjsdp.autohall.R

import org.jetbrains.anko.AnkoAsyncContext

internal class ErrorDialogHandler(private val dialog: MaterialDialog, private val context: Context, private val response: Response):Function1<AnkoAsyncContext<MaterialDialog>, Unit>{
    override fun invoke(asyncContext:  AnkoAsyncContext<MaterialDialog>) {
        dialog.message(text = UtilsClass.getErrorData(context, response, R.string.unableToConnect)!!)
    }

}

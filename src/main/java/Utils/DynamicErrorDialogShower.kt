/*
 * Shows a rounded MaterialDialog whose scrollable custom view holds a RecyclerView. The list shows
 * the error messages, each paired with a Boolean, through DynamicErrorDialogAdapter. The dialog is
 * built on the constructor's context, not on the uiContext passed to invoke.
 */
package Utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.infosysta.mobile.mfjsdp.autohall.R
import Adapters.DynamicErrorDialogAdapter

class DynamicErrorDialogShower(
        private val context: Context,
        private val errorMessagesForDialog: ArrayList<Pair<String, Boolean>>
) : (Context) -> Unit {
    override fun invoke(uiContext: Context) {
        val dialog = MaterialDialog(context)
        dialog.cornerRadius(10f)
        dialog.customView(R.layout.dynamic_rules_error_dialog, scrollable = true, noVerticalPadding = true)
        // The custom view is read only after show. The layout animation is scheduled before the
        // adapter is set, so it plays when the first items are laid out.
        dialog.show()
        val view = dialog.getCustomView().findViewById<RecyclerView>(R.id.rv_dynamicError)
        view.scheduleLayoutAnimation()
        view.layoutManager = LinearLayoutManager(context)
        view.adapter = DynamicErrorDialogAdapter(context = context, allErrorsForThisField = errorMessagesForDialog)
    }

}

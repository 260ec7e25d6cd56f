/*
 * Listens to the search box in the share dialog. Each text change shows the dialog's loading
 * indicator and passes the new text to the supplied callback, while a submit is consumed and does
 * nothing.
 */
package Utils

import android.view.View
import android.widget.SearchView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.wang.avi.AVLoadingIndicatorView

class ShareWithQueryTextListener(
    private val dialog: MaterialDialog,
    private val onQueryTextChangeListener: (searchText: String) -> Unit
) :
    SearchView.OnQueryTextListener {
    /**
     * Returning true marks the submit as handled, so searching only happens through text changes.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        val customView = dialog.getCustomView()
        val indicator: AVLoadingIndicatorView =
            customView.findViewById(R.id.aiv_indicator)
        // The indicator is turned on here, and whoever answers the search has to hide it again.
        indicator.visibility = View.VISIBLE
        onQueryTextChangeListener(newText)
        return true
    }

}

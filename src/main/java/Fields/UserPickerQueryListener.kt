package Fields

import android.os.Handler
import android.view.View
import android.widget.SearchView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.wang.avi.AVLoadingIndicatorView

/**
 * Query listener of the user picker dialog. Each change shows the loader, stores the text and
 * re-posts the field's inputFinishChecker after its delay, so only the last edit within that
 * window starts a search.
 */
class UserPickerQueryListener private constructor(
    private val dialog: () -> MaterialDialog?,
    private val handler: () -> Handler?,
    private val inputFinishChecker: () -> Runnable?,
    private val delay: () -> Long?,
    private val onEdit: (searchText: String, editTime: Long) -> Unit
) : SearchView.OnQueryTextListener {

    /**
     * The lambdas read the field's members at every call, so values set later and nulls after
     * clearing are both seen.
     */
    constructor(field: MultiUserPickerField) : this(
        { field.dialog }, { field.handler }, { field.inputFinishChecker }, { field.delay },
        { text, time -> field.searchText = text; field.lasTextEdit = time })

    constructor(field: SingleUserPickerField) : this(
        { field.dialog }, { field.handler }, { field.inputFinishChecker }, { field.delay },
        { text, time -> field.searchText = text; field.lasTextEdit = time })

    /**
     * Submitting starts nothing more, since every change already schedules a search.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning true marks the submit as handled, so SearchView runs no default action of its
        // own.
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // The result handlers hide the loader again on success and on failure.
        dialog()?.getCustomView()?.findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator)?.visibility = View.VISIBLE
        // A null text is stored as empty, together with the time of this edit.
        onEdit(newText ?: "", System.currentTimeMillis())
        // After clearValues the handler and checker are null and nothing is scheduled.
        val checker = inputFinishChecker() ?: return true
        // Cancelling first keeps at most one check pending.
        handler()?.removeCallbacks(checker)
        // Without a delay the earlier check is still cancelled, and none is posted.
        handler()?.postDelayed(checker, delay() ?: return true)
        return true
    }
}

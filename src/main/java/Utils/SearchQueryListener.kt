/*
 * Debounces typing in the search toolbar. Each change stores the text, records the edit time and
 * reposts inputFinishChecker after delay ms, so the checker fires only when typing pauses. The
 * handler, runnable and both refs come from the caller and are shared with it.
 */
package Utils

import android.os.Handler
import android.os.Looper
import android.view.View

import com.oshi.libsearchtoolbar.SearchAnimationToolbar

import kotlin.jvm.internal.Ref

class SearchQueryListener internal constructor(private val searchView: SearchAnimationToolbar, private val onTextChanged: (String?) -> Unit, private val searchText: Ref.ObjectRef<String>, private val handler: Handler, private val inputFinishChecker: Runnable, private val lasTextEdit: Ref.LongRef, private val onClear: (() -> Unit)?, private val delay: Long) : SearchAnimationToolbar.OnSearchQueryChangedListener {

    override fun onSearchCollapsed() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            searchView.visibility = View.GONE
        }, 251)
    }

    override fun onSearchSubmitted(query: String?) {
        onTextChanged(query)
    }

    override fun onSearchQueryChanged(query: String?) {
        // query!! throws if the toolbar reports null.
        searchText.element = query!!
        // Removing the pending check restarts the wait on each keystroke; with delay 500, edits at
        // 0 and 300 ms run the checker once, at 800 ms.
        handler.removeCallbacks(inputFinishChecker)
        lasTextEdit.element = System.currentTimeMillis()
        if (query.isNotEmpty())
            handler.postDelayed(inputFinishChecker, delay)
        else
            onClear?.invoke() ?: onTextChanged(searchText.element)
    }

    override fun onSearchExpanded() {
        // Expanding starts with an empty query.
        searchView.expandAndSearch("")
    }
}

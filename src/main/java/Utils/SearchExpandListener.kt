/*
 * When a search menu item collapses, this hides the animated search toolbar and then runs
 * onCollapse 100 ms later on the main thread.
 */
package Utils

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View

import androidx.core.view.MenuItemCompat

import com.oshi.libsearchtoolbar.SearchAnimationToolbar

class SearchExpandListener internal constructor(private val searchView: SearchAnimationToolbar, private val onCollapse: () -> Unit) : MenuItemCompat.OnActionExpandListener {

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        // Returning true lets the item expand.
        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        // On Lollipop and later the toolbar is hidden with circleReveal(false); older versions
        // simply set it to GONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            searchView.circleReveal(false)
        else
            searchView.searchToolbar.visibility = View.GONE
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ onCollapse() }, 100)
        // Returning false suppresses the menu item's own collapse.
        return false

    }
}

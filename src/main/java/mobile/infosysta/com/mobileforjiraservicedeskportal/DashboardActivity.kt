/*
 * Hosts the dashboard. It applies the saved language before the activity context is attached, then
 * places a DashboardFragment. It also hides the bottom navigation while the soft keyboard is
 * visible and requests external storage write permission. Back presses pop the fragment back stack
 * first, then return the view pager to its first page, and only then finish.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.LocaleHelper
import Utils.LogFileClass
import Utils.UtilsClass
import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

class DashboardActivity : AppCompatActivity(){


    /**
     * The locale is applied to newBase before super, so this activity's resources use the chosen
     * language. The value "es" is used when no language is saved.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (newBase != null) {
            val prefs = newBase.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
            var lng = prefs?.getString("selectedLanguage", "es")!!
            LocaleHelper.onAttach(newBase, lng)
        }
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard_activity)
        // issueKey and portalId must both be present and non-empty for the fragment to open on
        // that issue. For example, issueKey "ABC-1" with portalId "" gives the plain dashboard.
        if (intent.hasExtra("issueKey") && intent.getStringExtra("issueKey") != null && intent.getStringExtra("issueKey")!!.length > 0
                && intent.hasExtra("portalId") && intent.getStringExtra("portalId") != null && intent.getStringExtra("portalId")!!.length > 0) {
            UtilsClass.fragmentTransactions(null, DashboardFragment.newInstance(intent.getStringExtra("issueKey")!!, intent.getStringExtra("portalId")!!), this)
        } else {
            UtilsClass.fragmentTransactions(null, DashboardFragment.newInstance(), this)
        }
        KeyboardVisibilityEvent.setEventListener(this) { visible ->
            when {
                // The navigation view is looked up on each event, and the safe call skips the
                // change if the layout has no such view.
                visible -> findViewById<BottomNavigationView>(R.id.bn_navigation)?.visibility = View.GONE
                !visible -> findViewById<BottomNavigationView>(R.id.bn_navigation)?.visibility = View.VISIBLE
            }
        }
        UtilsClass.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    override fun onBackPressed() {
        // With only the root entry left, back on pager page 0 finishes the activity, and on any
        // other page it jumps to page 0. With zero entries, back does nothing.
        if (supportFragmentManager.backStackEntryCount == 1) {
            if (findViewById<ViewPager>(R.id.vp_viewpager).currentItem == 0) {
                try {
                    finish()
                } catch (e: Exception) {
                    val lfc = LogFileClass(this)
                    lfc.error("======> onBackPressed Exception")
                    lfc.exception(e)
                    lfc.error("======> onBackPressed Exception")
                }
            } else {
                findViewById<ViewPager>(R.id.vp_viewpager).currentItem = 0
            }
        } else if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        }
    }
}

/*
 * Starts the dashboard against a server that a logged-in session points at and waits for the first
 * page's content. It then clicks each bottom-navigation item in turn and checks that the pager
 * shows the matching fragment type and that the fragment is visible.
 */
package app

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import mobile.infosysta.com.mobileforjiraservicedeskportal.DashboardActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.NotificationFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.PortalsFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.RequestFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.SettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** The dashboard: its four tabs open and switch from the bottom navigation. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own running server, which
     * stop() ends.
     */
    private val server = StandInServer().start()

    @Before fun logIn() { Session.logIn(server) }
    @After fun stop() = server.stop()

    @Test
    fun fourTabsOpenAndSwitch() {
        val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.vp_viewpager)
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bn_navigation)
        // Waits for "IT Support" among the pager's texts, so the first page has loaded before any
        // tab is clicked.
        Screens.waitFor { Screens.texts(pager).contains("IT Support") }
        assertEquals(0, pager.currentItem)

        // The order visits the three other tabs first and ends on nav_portals.
        val tabs = listOf(R.id.nav_requests to RequestFragment::class.java, R.id.nav_notifications to NotificationFragment::class.java,
                R.id.nav_settings to SettingsFragment::class.java, R.id.nav_portals to PortalsFragment::class.java)
        for ((item, page) in tabs) {
            activity.findViewById<View>(item).performClick()
            Screens.waitFor { navigation.selectedItemId == item }
            // The fragment is taken from the pager's adapter at its current item, and the
            // assertion message names its class and the clicked item id.
            val shown: Fragment = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(pager.currentItem)
            assertTrue("${shown.javaClass} for $item", page.isInstance(shown) && shown.isVisible)
        }
    }
}

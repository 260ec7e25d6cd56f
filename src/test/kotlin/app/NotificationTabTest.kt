/*
 * Drives the dashboard's notifications tab under Robolectric against a local server and checks
 * which calls the tab makes. dashboardOn logs a user in through Session, sets the language to
 * English and builds the dashboard on one tab. tab pulls that tab's fragment out of the
 * dashboard's children, and settle polls a condition while moving the main looper's clock on.
 * Every wait goes through settle, so delayed steps run and replies from network threads are
 * handled before each assertion.
 */
package app

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import mobile.infosysta.com.mobileforjiraservicedeskportal.DashboardActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.DashboardFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.NotificationFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.RequestDetailsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.Notification
import standin.StandInServer
import java.time.Duration

/** Like Screens.waitFor, but also moves the main looper's clock on, for the screens' postDelayed steps. */
fun settle(done: () -> Boolean) = Screens.waitFor(15) {
    // Each poll adds 10 ms of looper time after the idle that Screens.waitFor runs, with a 20 ms
    // real sleep between polls. So a step posted 500 ms ahead runs after about 50 polls.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    done()
}

/** The logged-in customer's dashboard (in English), opened on the tab whose menu item is [tabId]. */
fun dashboardOn(server: StandInServer, tabId: Int): DashboardActivity {
    // LocalBroadcastManager is a static singleton outside Robolectric's reset: drop the one that holds
    // an earlier test's application (its receivers would get that application as their context).
    LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    Session.logIn(server)
    RuntimeEnvironment.getApplication().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit().putString("selectedLanguage", "en").commit()
    val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    activity.findViewById<View>(tabId).performClick()
    return activity
}

/**
 * Both lookups use single(). The test fails if the activity holds no DashboardFragment or several,
 * or if the dashboard has zero or several children of type T.
 */
inline fun <reified T> DashboardActivity.tab(): T = supportFragmentManager.fragments.filterIsInstance<DashboardFragment>().single()
    .childFragmentManager.fragments.filterIsInstance<T>().single()

@RunWith(RobolectricTestRunner::class)
class NotificationTabTest {
    // JUnit makes a new instance for each test, so each test starts its own server with its own
    // data, and the server is stopped after the test.
    private val server = StandInServer().start()
    @After fun stop() = server.stop()

    @Test
    fun openingTheTabRunsTheLicenceCheckWhichShowsTheLicenceEmptyState() {
        val activity = dashboardOn(server, R.id.nav_notifications)
        val tab = activity.tab<NotificationFragment>()
        settle { Screens.texts(tab.requireView()).contains(activity.getString(R.string.expiredLicenseTitle)) }
        assertTrue(server.data.log.any { it.startsWith("GET /plugins/servlet/branded/mfjsdc/license") })
        // An empty NotificationsHistory log shows that the list is not fetched while the licence
        // check fails.
        assertTrue(server.data.log.none { it.contains("NotificationsHistory") })
    }

    @Test
    fun behindTheCheckRowsComeFromTheServerMoreOnScrollAndARowOpensItsRequest() {
        val request = server.data.requests[0]
        val now = System.currentTimeMillis()
        // Each notification is 1000 ms older than the one before, so Update 0 is the newest, and
        // the 21st spills past the first page of 20.
        repeat(21) { server.data.notifications += Notification(server.data.nextId(), "alice", request.key, "Update $it", "Note $it", now - it * 1000L, "dave", request.portal.id) }
        RuntimeEnvironment.getApplication().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit().putInt("unReadMessages", 2).commit()
        val activity = dashboardOn(server, R.id.nav_notifications)
        val tab = activity.tab<NotificationFragment>()
        settle { Screens.texts(tab.requireView()).contains(activity.getString(R.string.expiredLicenseTitle)) }

        tab.getNotifications() // what the passed licence check runs
        val list = tab.requireView().findViewById<RecyclerView>(R.id.rv_recyclerView)
        settle { Screens.texts(list).containsAll(listOf("Update 0", "Note 0")) }
        assertEquals(21, list.adapter!!.itemCount) // 20 rows and the footer

        // A 100 000 px scroll passes the end of the first page and brings its footer into view,
        // which asks for the page at offset 20.
        list.scrollBy(0, 100_000)
        settle { list.adapter!!.itemCount == 26 }
        assertTrue(server.data.log.any { it.contains("NotificationsHistory?userKey=alice&limit=20&offset=20") })
        assertEquals(false, tab.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing)
        // That short page was the last: scrolling on asks for no more.
        list.scrollBy(0, 100_000)
        // The real sleep gives a request started on another thread time to reach the server log.
        // settle { true } then runs one round of main-looper work before the log is checked.
        Thread.sleep(300)
        settle { true }
        assertTrue(server.data.log.none { it.contains("offset=40") })

        list.scrollToPosition(0)
        settle { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cl_mainView).performClick()
        settle { activity.supportFragmentManager.fragments.any { it is RequestDetailsFragment } }
        val details = activity.supportFragmentManager.fragments.filterIsInstance<RequestDetailsFragment>().single()
        assertEquals(request.key, RequestDetailsFragment::class.java.getDeclaredField("issueId").apply { isAccessible = true }.get(details))
        // Opening the row marks the notification read, bringing the stored unread count from 2 to
        // 1.
        settle { activity.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getInt("unReadMessages", -1) == 1 }
        assertEquals("1", activity.findViewById<android.widget.TextView>(R.id.tv_notifications_badge).text.toString())
    }
}

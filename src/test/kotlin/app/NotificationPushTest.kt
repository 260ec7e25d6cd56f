/*
 * Checks the push path in two tests. In the first, a new Firebase token is stored and then sent to
 * the server for the logged-in user. In the second, two pushes for different requests each raise
 * their own notification and count towards the unread badge. When tapped, each one opens its own
 * request through the launcher. Waits go through settle.
 */
package app

import Utils.UtilsClass
import android.app.NotificationManager
import android.content.Context
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import mobile.infosysta.com.mobileforjiraservicedeskportal.DashboardActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.DetailsCommentTabFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.DetailsInformationTabFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.FireBaseMessaging
import mobile.infosysta.com.mobileforjiraservicedeskportal.HandleRedirectionActivity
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
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class NotificationPushTest {
    private val server = StandInServer().start()
    @After fun stop() = server.stop()
    /**
     * The app's shared "myPreferences" file, where the code under test keeps TOKEN, the
     * registration flag and the unread count.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myPreferences", Context.MODE_PRIVATE)

    @Test
    fun aNewTokenIsStoredAndTheRegistrationAfterLoginSendsItToTheAddOn() {
        val user = Session.logIn(server)
        Robolectric.buildService(FireBaseMessaging::class.java).create().get().onNewToken("token-1")
        assertEquals("token-1", prefs.getString("TOKEN", null))

        // What LoginSuccessHandler runs once the licence check has passed.
        val host = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        UtilsClass(host).registerToPushNotification(user.userKey, user.accountId, user)
        // Both waits matter: the server recording the token for alice, and the app marking itself
        // registered.
        settle { server.data.pushTokens["alice"] == "token-1" }
        settle { prefs.getBoolean("isRegisteredToPushNotification", false) }
    }

    @Test
    fun pushesForTwoRequestsNotifyRaiseTheBadgeAndEachTapOpensItsOwnRequest() {
        val requests = listOf(server.data.requests.first(), server.data.requests.last()) // IT-1 and HR-1, both alice's
        val dashboard = dashboardOn(server, R.id.nav_portals)
        for (request in requests) {
            // Each push carries its payload as a JSON string under the single "data" key, with the
            // request key, the portal id and the text for the notification.
            val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("data", """{"issueKey":"${request.key}","portalId":"${request.portal.id}","big_text":"Dave commented"}""").build()
            Robolectric.buildService(FireBaseMessaging::class.java).create().get().onMessageReceived(message)
        }

        val shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications
            .associateBy { shadowOf(it).contentText.toString() }
        // Notifications are keyed by their text, such as "IT-1 - Dave commented". If the second
        // push had replaced the first, one key would be missing and the sets would not match.
        assertEquals(requests.map { "${it.key} - Dave commented" }.toSet(), shown.keys)
        assertEquals(2, prefs.getInt("unReadMessages", 0))
        settle { dashboard.findViewById<TextView>(R.id.tv_notifications_badge).text.toString() == "2" }
        // savedIntent is the Intent inside each notification's PendingIntent. The list keeps the
        // order of requests, so taps[1] belongs to HR-1.
        val taps = requests.map { shadowOf(shown.getValue("${it.key} - Dave commented").contentIntent).savedIntent }
        assertEquals(requests.map { it.key }, taps.map { it.getStringExtra("issueKey") })

        // The second tap goes through the launcher. With the session logged in, the launcher
        // forwards to the dashboard with the same issueKey and portalId, and that forwarded intent
        // then starts the dashboard.
        val launcher = Robolectric.buildActivity(HandleRedirectionActivity::class.java, taps[1]).setup().get()
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        val opened = Robolectric.buildActivity(DashboardActivity::class.java, next).setup().get()
        settle { opened.supportFragmentManager.fragments.any { it is RequestDetailsFragment } }
        val details = opened.supportFragmentManager.fragments.filterIsInstance<RequestDetailsFragment>().single()
        // issueId is private, so it is read by reflection; it must hold the tapped request's key.
        assertEquals(requests[1].key, RequestDetailsFragment::class.java.getDeclaredField("issueId").apply { isAccessible = true }.get(details))
        // the first load reaches both tabs, whichever comes first: the answer or the tabs' views
        val request = requests[1]
        fun shown(tab: Class<*>) = opened.supportFragmentManager.fragments.filter { tab.isInstance(it) && it.view != null }.flatMap { Screens.texts(it.requireView()) }
        settle { shown(DetailsInformationTabFragment::class.java).any { it.contains(request.summary) } }
        for (value in listOf(request.status, request.reporter.displayName)) assertTrue(value, shown(DetailsInformationTabFragment::class.java).any { it.contains(value) })
        // The expected comment is the first activity entry with a "comment" prop, with its
        // surrounding paragraph tags removed, as the tab shows it without them.
        settle { shown(DetailsCommentTabFragment::class.java).any { it.contains(request.activity.firstNotNullOf { it.props["comment"] as String? }.removeSurrounding("<p>", "</p>")) } }
    }
}

/*
 * Provides the dashboard steps that the Portals test classes share, and uses them to test portal
 * browsing. dashboard builds and sets up a DashboardActivity, portalsTab and top find fragments in
 * it, rows, headerIcon, tap and search read and drive their views, and settle advances the main
 * looper clock. PortalsTest checks the help center rows, a nested structure from refinedThemeSite,
 * the empty state with pull to refresh, a portal's request types, and the announcements and
 * banners, each against a fresh server that logs the requests it answers. Helpers that call
 * requireView must run only once the fragment's view exists, so tests wait for rows before
 * touching them.
 */
package app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import mobile.infosysta.com.mobileforjiraservicedeskportal.BasicWebViewActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.CreateScreenFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.DashboardActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.DashboardFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.PortalsFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.RequestTypesFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.ShowAnnouncements
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import java.time.Duration

// Steps of a user on the dashboard, shared by the Portals*Test classes.
internal fun dashboard(): DashboardActivity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()

/**
 * The Portals tab is a child of the DashboardFragment, not of the activity. Each first() throws if
 * its fragment is not attached yet.
 */
internal fun DashboardActivity.portalsTab(): PortalsFragment = supportFragmentManager.fragments.filterIsInstance<DashboardFragment>()
        .first().childFragmentManager.fragments.filterIsInstance<PortalsFragment>().first()

/** The screen on top (opened over the dashboard). */
internal fun DashboardActivity.top(): Fragment = supportFragmentManager.fragments.last()

/**
 * requireView throws while the fragment has no view, so callers wait for view != null before
 * reading a screen opened on top.
 */
internal fun rows(f: Fragment): List<String> = Screens.texts(f.requireView().findViewById<RecyclerView>(R.id.rv_recyclerView))

/**
 * The lookup is done inside R.id.header, so a view with the same id elsewhere in the layout is not
 * matched.
 */
internal fun headerIcon(f: Fragment, id: Int): View = f.requireView().findViewById<View>(R.id.header).findViewById(id)

/** Taps the row (or view) showing [text] under [root]. */
internal fun tap(root: View, text: String) {
    // The search is depth-first in child order and returns the first visible TextView whose whole
    // text equals text. Invisible or gone copies are skipped.
    fun find(v: View): View? = when {
        v is TextView && v.text.toString() == text && v.visibility == View.VISIBLE -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
    var v: View? = find(root) ?: throw AssertionError("no \"$text\" in ${Screens.texts(root)}")
    // Click listeners sit on the row or a container rather than on the text, so the walk climbs to
    // the nearest ancestor that has one. If no ancestor has one, v ends as null and the !! throws.
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    v!!.performClick()
}

/** Lets animations and delayed work of the screen run (the looper clock moves on by 1 s). */
internal fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/** Opens the header search of [f] and types [query], letting the 1 s debounce pass. */
internal fun search(f: Fragment, query: String) {
    // The second header icon opens the search field, and 200 ms of looper time lets it open before
    // the field is looked up.
    headerIcon(f, R.id.iv_action2).performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    // The search widget wraps its EditText, so the first EditText below sat_searchField is found
    // depth-first.
    fun field(v: View): EditText? = if (v is EditText) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(g.getChildAt(it)) } }
    field(headerIcon(f, R.id.sat_searchField))!!.setText(query)
    // Both clocks move on: 600 ms of wall time, then 1100 ms of looper time, which is more than
    // the 1 s debounce.
    Thread.sleep(600)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
}

/** Browse portals, pick a request type, the announcements of the help center and of a portal. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class PortalsTest {
    /**
     * Each test instance starts its own server here and stops it after the test.
     */
    private val server = StandInServer().start()

    @Before fun logIn() { Session.logIn(server) }
    @After fun stop() = server.stop()

    @Test
    fun helpCenterHeaderAndPortalRowsFromServer() {
        val portals = dashboard().portalsTab()
        Screens.waitFor { rows(portals).contains("HR Desk") }
        // Two header rows, the help center name and its welcome text, come before the portals,
        // which follow in server order.
        assertEquals(listOf("Example Help Center", "Welcome to the Example help center", "IT Support", "HR Desk"), rows(portals))
        assertEquals("Portals", (headerIcon(portals, R.id.tv_title) as TextView).text.toString())
        // iv_action is the icon that the announcement tests click to open the announcements.
        assertEquals(View.VISIBLE, headerIcon(portals, R.id.iv_action).visibility)
        // The Refined-Theme site is not installed here: the plain models list is what is shown.
        assertTrue(server.data.log.any { it.startsWith("GET /rest/refinedtheme-jsd/latest/client/site/global") && it.endsWith("404") })
    }

    @Test
    fun refinedThemeCategoryOpensNestedListAndLinkItemOpensWebView() {
        // The site has one root whose children are a portal, a category that holds a nested
        // portal, and a link item. Each dataId matches a portal's id.
        server.data.refinedThemeSite = mapOf("structures" to listOf(mapOf("children" to listOf(
                mapOf("name" to "IT Support", "type" to "portal", "dataId" to 1),
                mapOf("name" to "People", "type" to "category", "children" to listOf(mapOf("name" to "HR Desk", "type" to "portal", "dataId" to 2))),
                mapOf("name" to "Intranet", "type" to "item", "itemType" to "link", "url" to "https://intranet.example.com/")))))
        val activity = dashboard()
        val portals = activity.portalsTab()
        Screens.waitFor { rows(portals).contains("Intranet") }
        // drop(2) skips the two help-center header rows. What is left are the top-level children
        // in the given order, with HR Desk shown only inside People.
        assertEquals(listOf("IT Support", "People", "Intranet"), rows(portals).drop(2))

        tap(portals.requireView(), "Intranet")
        // A link item starts BasicWebViewActivity with its URL as the "url" extra.
        // nextStartedActivity also takes that intent off the queue.
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(BasicWebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://intranet.example.com/", web.getStringExtra("url"))

        tap(portals.requireView(), "People")
        // A category opens another PortalsFragment on top, and that fragment lists only the
        // category's children.
        Screens.waitFor { activity.top() is PortalsFragment && activity.top().view != null && rows(activity.top()).isNotEmpty() }
        assertEquals(listOf("HR Desk"), rows(activity.top()))
    }

    @Test
    fun noPortalsShowsEmptyStateAndPullToRefreshReloads() {
        // toList copies the portals so that they can be put back after the clear.
        val saved = server.data.portals.toList()
        server.data.portals.clear()
        val portals = dashboard().portalsTab()
        Screens.waitFor { Screens.texts(portals.requireView()).contains("No portals found") }

        server.data.portals += saved
        val refresh = portals.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)
        // SwipeRefreshLayout keeps its listener in the private field mListener. The field is read
        // by reflection so that onRefresh runs the way a pull would start it, which ties the test
        // to that field name.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        Screens.waitFor { rows(portals).contains("HR Desk") }
        // The empty-state text is gone once the reload returns rows.
        assertTrue(!Screens.texts(portals.requireView()).contains("No portals found"))
    }

    @Test
    fun portalShowsGroupsAndTypesInServerOrderAndATypeOpensTheCreateForm() {
        val activity = dashboard()
        val portals = activity.portalsTab()
        Screens.waitFor { rows(portals).contains("IT Support") }
        tap(portals.requireView(), "IT Support")
        Screens.waitFor { activity.top() is RequestTypesFragment && activity.top().view != null && rows(activity.top()).contains("Software and access") }
        val types = activity.top()
        val names = setOf("Hardware", "Software and access", "Get IT help", "Request new hardware", "Request with every field")
        // The first row is the portal's description.
        assertEquals("Computers, accounts, printers and phones.", rows(types).first())
        // Groups and their types come in server order. Get IT help belongs to both groups, so it
        // shows twice.
        assertEquals(listOf("Hardware", "Get IT help", "Request new hardware", "Software and access", "Get IT help", "Request with every field"),
                rows(types).filter { it in names })
        assertEquals("IT Support", (headerIcon(types, R.id.tv_title) as TextView).text.toString())

        tap(types.requireView(), "Request new hardware")
        // Tapping a request type opens CreateScreenFragment on top.
        Screens.waitFor { activity.top() is CreateScreenFragment }
    }

    @Test
    fun announcementDialogFromPortalsHeaderAndFromAPortal() {
        // The controller is kept so that the activity can be recreated later in the test.
        val screen = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val activity = screen.get()
        val portals = activity.portalsTab()
        Screens.waitFor { rows(portals).contains("IT Support") }
        headerIcon(portals, R.id.iv_action).performClick()
        Screens.waitFor { activity.top() is ShowAnnouncements && activity.top().view != null }
        // The help-center announcement shows the dialog title, then its header, then its message.
        assertEquals(listOf("Announcement", "Scheduled maintenance", "E-mail will be unavailable on Saturday from 02:00 to 04:00."),
                Screens.texts(activity.top().requireView()))
        assertTrue(Screens.coversBelow(activity.top().requireView()))
        // Back closes the dialog, and settle lets its dismissal finish before the top fragment is
        // checked.
        activity.onBackPressed()
        settle()
        Screens.waitFor { activity.top() !is ShowAnnouncements }

        tap(portals.requireView(), "IT Support")
        Screens.waitFor { activity.top() is RequestTypesFragment && activity.top().view != null && rows(activity.top()).isNotEmpty() }
        // The same header icon on a portal's screen shows that portal's announcement, not the help
        // center's.
        headerIcon(activity.top(), R.id.iv_action).performClick()
        Screens.waitFor { activity.top() is ShowAnnouncements && activity.top().view != null }
        assertEquals(listOf("Announcement", "Printers are being replaced", "The printers on floor 3 are replaced this week."),
                Screens.texts(activity.top().requireView()))
        // Recreated by the system (a rotation), the announcement screen shows the same texts.
        screen.recreate()
        // After recreate, the restored ShowAnnouncements still shows the portal's announcement.
        // single() fails if none or two were restored.
        assertEquals(listOf("Announcement", "Printers are being replaced", "The printers on floor 3 are replaced this week."),
                Screens.texts(screen.get().supportFragmentManager.fragments.filterIsInstance<ShowAnnouncements>().single().requireView()))
    }

    @Test
    fun bannerListFromRefinedThemeRemembersClosedBanners() {
        // Banner 3 is unpublished and must not show. Banner 1 can be closed, and banner 2 cannot.
        server.data.refinedThemeSite = mapOf("announcementBanners" to listOf(
                mapOf("id" to 1, "content" to "<p>Office closed on Friday</p>", "type" to "info", "closeable" to true, "published" to true),
                mapOf("id" to 2, "content" to "VPN upgrade tonight", "type" to "warning", "closeable" to false, "published" to true),
                mapOf("id" to 3, "content" to "Draft banner", "type" to "info", "closeable" to true, "published" to false)))
        var activity = dashboard()
        // The texts are trimmed, so a banner given as <p> markup compares equal to its plain text.
        fun banners(list: View) = Screens.texts(list).map { it.trim() }
        // This reads the activity variable when it is called, so after each reassignment it opens
        // the banners of the newest dashboard.
        fun openBanners(): View {
            val portals = activity.portalsTab()
            Screens.waitFor { rows(portals).contains("IT Support") }
            headerIcon(portals, R.id.iv_action).performClick()
            Screens.waitFor { activity.top().view != null && Screens.texts(activity.top().requireView()).contains("VPN upgrade tonight") }
            return activity.top().requireView().findViewById(R.id.refinedThemeAnnouncementsRecyclerViewLayout)
        }
        var list = openBanners()
        assertTrue(Screens.coversBelow(activity.top().requireView()))
        assertEquals(listOf("Office closed on Friday", "VPN upgrade tonight"), banners(list))
        // The first close icon found in the list belongs to the first row, which is banner 1.
        list.findViewById<View>(R.id.iv_announcementsCloseIcon).performClick()
        settle()
        Screens.waitFor { banners(list) == listOf("VPN upgrade tonight") }

        activity.onBackPressed()
        settle()
        // The test returns to the dashboard before it opens the banners again in the same
        // activity.
        Screens.waitFor { activity.top() is DashboardFragment }
        list = openBanners()
        assertEquals(listOf("VPN upgrade tonight"), banners(list))

        // A banner published since the closed one was remembered shows beside the banners kept.
        server.data.refinedThemeSite = mapOf("announcementBanners" to (server.data.refinedThemeSite!!["announcementBanners"] as List<*>) +
                mapOf("id" to 4, "content" to "New printer on floor 2", "type" to "info", "closeable" to true, "published" to true))
        // A new dashboard activity still hides banner 1, so the closed id outlives the activity.
        // Banner 4 is new, so it shows after banner 2.
        activity = dashboard()
        list = openBanners()
        Screens.waitFor { banners(list) == listOf("VPN upgrade tonight", "New printer on floor 2") }
        // Closing it is remembered too.
        (list as RecyclerView).getChildAt(1).findViewById<View>(R.id.iv_announcementsCloseIcon).performClick()
        // Child 1 of the list is the second row, banner 4. settle lets its close finish before
        // another dashboard is built.
        settle()
        activity = dashboard()
        list = openBanners()
        // Both closed banners stay hidden in a further new activity.
        assertEquals(listOf("VPN upgrade tonight"), banners(list))
    }
}

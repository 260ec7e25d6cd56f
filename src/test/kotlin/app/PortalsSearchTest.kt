/*
 * Drives the dashboard's Portals tab through searches against a local server and checks both what
 * the list shows and which requests the server logged. Each test logs in, builds DashboardActivity
 * and waits for the portal rows before using the shared search helper, which clicks the header
 * icon and moves the clocks on so the debounced query fires. Results are read as the flat texts of
 * the recycler view, so checks on order first filter those texts down to known labels. The first
 * test also follows a found article into its web view and through an activity recreation.
 */
package app

import android.webkit.WebView
import Adapters.RequestListAdapter
import androidx.recyclerview.widget.RecyclerView
import mobile.infosysta.com.mobileforjiraservicedeskportal.DashboardActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.KbArticlesWebView
import mobile.infosysta.com.mobileforjiraservicedeskportal.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.RequestTypesFragment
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
import standin.Article
import standin.StandInServer

/** Searching request types and knowledge-base articles from the portals header and inside a portal; an article opens. */
@RunWith(RobolectricTestRunner::class)
class PortalsSearchTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts its own server with
     * fresh data, and stop ends it.
     */
    private val server = StandInServer().start()

    @Before fun logIn() { Session.logIn(server) }
    @After fun stop() = server.stop()

    @Test
    @Config(qualifiers = "w411dp-h2000dp")
    fun searchFromPortalsHeaderListsTypesAndArticlesAndAnArticleOpensWithTheSessionCookie() {
        // These articles are added before the activity is built, so the first search can already
        // find both of them.
        server.data.articles += listOf(Article(10, server.data.portals[0], "Toner", "Replace the toner cartridge when the light blinks."),
                Article(11, server.data.portals[0], "Desk booking", "Book a desk in the office app."))
        val screen = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val activity = screen.get()
        val portals = activity.portalsTab()
        Screens.waitFor { rows(portals).contains("HR Desk") }
        search(portals, "cartridge")
        Screens.waitFor { rows(portals).contains("Toner") }
        // The query matches body text only, so this shows that the search reaches article bodies.
        // The row dump passed as the message shows the screen if the check fails.
        assertTrue(rows(portals).toString(), "Replace the toner cartridge when the light blinks." in rows(portals) && "Desk booking" !in rows(portals))
        search(portals, "laptop")
        Screens.waitFor { rows(portals).contains("Requesting a new laptop") }
        // HR Desk stays in the filter set so that its absence is checked too. The laptop query
        // leaves only IT Support under request types.
        assertEquals(listOf("Send request about", "IT Support", "Articles", "Requesting a new laptop", "IT Support"),
                rows(portals).filter { it in setOf("Send request about", "IT Support", "HR Desk", "Articles", "Requesting a new laptop") })
        // From the portals header, the article search goes to the shared endpoint and is not
        // scoped to one project.
        assertTrue(server.data.log.any { it.startsWith("GET /rest/servicedesk/knowledgebase/latest/articles/shared/search?") && "query=laptop" in it })

        tap(portals.requireView(), "Requesting a new laptop")
        Screens.waitFor { activity.top() is KbArticlesWebView && activity.top().view != null }
        assertTrue(Screens.coversBelow(activity.top().requireView()))
        val web = shadowOf(activity.top().requireView().findViewById<WebView>(R.id.wv_kbWebView))
        assertEquals(server.url + "/kb/article/3", web.lastLoadedUrl)
        // The web view gets the session as a JSESSIONID cookie header. single() also requires that
        // exactly one session exists on the server.
        assertEquals(mapOf("Cookie" to server.data.sessions.keys.single().let { "JSESSIONID=$it" }), web.lastAdditionalHttpHeaders)
        // Recreated by the system (a rotation), the article screen loads its page again.
        screen.recreate()
        // recreate replaces the activity, so the restored fragment is looked up on the new
        // instance. single() fails on zero or on two.
        val again = screen.get().supportFragmentManager.fragments.filterIsInstance<KbArticlesWebView>().single()
        assertEquals(server.url + "/kb/article/3", shadowOf(again.requireView().findViewById<WebView>(R.id.wv_kbWebView)).lastLoadedUrl)
    }

    @Test
    @Config(qualifiers = "w411dp-h1000dp")
    fun articlesPageOnScrollUntilAShortPageAndNoResultLeavesOnlyTheSections() {
        // This adds twenty-five articles, with ids 100 to 124, and all of them match "guide".
        repeat(25) { server.data.articles += Article(100 + it, server.data.portals[0], "Onboarding guide part ${it + 1}", "Read the guide.") }
        val portals = dashboard().portalsTab()
        Screens.waitFor { rows(portals).contains("HR Desk") }
        val list = portals.requireView().findViewById<RecyclerView>(R.id.rv_recyclerView)
        search(portals, "guide")
        Screens.waitFor { list.adapter is RequestListAdapter }
        // The list holds two section headings plus a first page of 20 articles.
        assertEquals(2 + 20, list.adapter!!.itemCount)

        list.scrollBy(0, 100_000)
        Screens.waitFor { list.adapter!!.itemCount == 2 + 25 }
        // The second page held only 5 articles, so this further scroll must not ask for page 3.
        // The log then holds page numbers 1 and 2 only.
        list.scrollBy(0, 100_000)
        settle()
        assertEquals(listOf(1, 2), server.data.log.filter { "articles/shared/search?" in it }.map { Regex("pageNumber=(\\d+)").find(it)!!.groupValues[1].toInt() })

        search(portals, "zzz")
        Screens.waitFor { rows(portals).none { it.startsWith("Onboarding") } }
        // With no match, neither section gets rows, but both headings stay.
        assertEquals(listOf("Send request about", "Articles"), rows(portals))
    }

    @Test
    fun failedSearchFiltersThePortalsOnTheDevice() {
        val portals = dashboard().portalsTab()
        Screens.waitFor { rows(portals).contains("HR Desk") }
        // Dropping every session makes the server answer the article search with 401.
        server.data.sessions.clear()
        search(portals, "hr")
        // The exact list shows that a failed search still filters the loaded portals by name on
        // the device.
        Screens.waitFor { rows(portals) == listOf("HR Desk") }
        assertTrue(server.data.log.any { "articles/shared/search?" in it && it.endsWith("401") })
    }

    @Test
    @Config(qualifiers = "w411dp-h2000dp")
    fun searchInsideAPortalIsScopedToItsProject() {
        val activity = dashboard()
        val portals = activity.portalsTab()
        Screens.waitFor { rows(portals).contains("IT Support") }
        tap(portals.requireView(), "IT Support")
        Screens.waitFor { activity.top() is RequestTypesFragment && activity.top().view != null && rows(activity.top()).contains("Hardware") }
        val types = activity.top()
        search(types, "laptop")
        Screens.waitFor { rows(types).contains("Articles") }
        assertEquals(listOf("Send request about", "IT Support", "Articles", "Requesting a new laptop", "IT Support"),
                rows(types).filter { it in setOf("Send request about", "IT Support", "Articles", "Requesting a new laptop", "Hardware") })
        // Inside a portal, request types are searched with its service desk id, and articles are
        // searched with its project key.
        assertTrue(server.data.log.any { it.startsWith("GET /rest/servicedesk/search/1/search/request-type?") && "serviceDeskId=1" in it })
        assertTrue(server.data.log.any { it.startsWith("GET /rest/servicedesk/knowledgebase/latest/articles/search?project=IT&") })
    }
}

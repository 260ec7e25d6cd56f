/*
 * Drives the dashboard's Requests tab against a local server, judged by the request keys held in
 * the list's adapter. openRequestsTab logs a user in, builds the dashboard in English and keeps
 * the RequestFragment and its view for the tests. Filters and search are changed by tapping the
 * screen's controls, and chooseInDialog finds and taps a row by its text in whatever dialog opens.
 * Every check waits through Screens.waitFor, since the list is filled from replies on network
 * threads.
 */
package app

import Adapters.RequestAdapter
import Models.ItemModel
import Models.TitleModel
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oshi.libsearchtoolbar.SearchAnimationToolbar
import mobile.infosysta.com.mobileforjiraservicedeskportal.DashboardActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.DashboardFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.RequestFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.time.Duration

/** The Requests tab: my requests from the server, its filters, search, paging and the transition gate. */
@RunWith(RobolectricTestRunner::class)
class RequestListTest {
    private val server = StandInServer().start()
    private lateinit var activity: DashboardActivity
    private lateinit var list: View
    private lateinit var requests: RequestFragment

    private fun openRequestsTab(userName: String = StandInServer.USER) {
        Session.logIn(server, userName)
        RuntimeEnvironment.getApplication().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit().putString("selectedLanguage", "en").commit()
        activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.nav_requests).performClick()
        val dashboard = activity.supportFragmentManager.fragments.first { it is DashboardFragment }
        // The child fragment's view may not exist right after the click, so the wait holds until a
        // RequestFragment has one. The lookup after it relies on that.
        Screens.waitFor { dashboard.childFragmentManager.fragments.any { it is RequestFragment && it.view != null } }
        requests = dashboard.childFragmentManager.fragments.first { it is RequestFragment } as RequestFragment
        list = requests.requireView()
    }

    @After fun stop() = server.stop()

    /** The request keys of the list's rows, in order (the recycler lays out only the rows on screen). */
    private fun keys(): List<String> = (list.findViewById<RecyclerView>(R.id.rv_recyclerView).adapter as? RequestAdapter)
            ?.requestItem.orEmpty().map { it.issueKey }

    private fun waitForKeys(expected: List<String>) {
        // When the wait times out, the assertion in finally throws instead, so the failure shows
        // the expected and actual key lists rather than just "timed out".
        try { Screens.waitFor { keys() == expected } } finally { assertEquals(expected, keys()) }
    }

    /** Taps the row showing [text] in the dialog on top. */
    private fun chooseInDialog(text: String) {
        var row: View? = null
        Screens.waitFor {
            val decor = ShadowDialog.getLatestDialog().window!!.decorView
            // find returns the first TextView whose whole text equals text, whether or not it is
            // on screen.
            row = find(decor, text)
            // A row below the dialog's fold comes into view by scrolling the list down, then from the top again.
            if (row == null) recycler(decor)?.let { if (it.canScrollVertically(1)) it.scrollBy(0, 300) else it.scrollToPosition(0) }
            row != null
        }
        var v: View = row!!
        // The matched text is often a child of the clickable row, so the loop climbs through
        // parents until one has a click listener, and that one is tapped.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /**
     * Searches depth-first and returns the first RecyclerView under view, the view itself
     * included, or null.
     */
    private fun recycler(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { recycler(view.getChildAt(it)) }
        else -> null
    }

    private fun find(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun myOpenRequestsThenStatusRequesterAndApprovalFilters() {
        openRequestsTab()
        waitForKeys(listOf("IT-3", "IT-2", "IT-1", "HR-1"))

        list.findViewById<View>(R.id.cl_openStatusDialog).performClick()
        chooseInDialog("Closed requests")
        waitForKeys(listOf("IT-4"))

        list.findViewById<View>(R.id.cl_openRequesterDialog).performClick()
        chooseInDialog("Globex")
        waitForKeys(listOf("HR-1"))

        // Approvals of requests I raised: the approval list filter.
        list.findViewById<View>(R.id.cl_openRequesterDialog).performClick()
        chooseInDialog("My requests with approvals")
        waitForKeys(listOf("IT-2"))

        // The header chip's rows: each label names the list it shows (IT-3 is Bob's, waiting for my approval).
        for ((row, expected) in listOf("Waiting for support" to listOf("IT-1"), "All requests" to listOf("IT-3", "IT-2", "IT-1", "HR-1", "IT-4"),
                "Requests I am an approver of" to listOf("IT-3"), "Waiting for my approval" to listOf("IT-3"), "Pending approvals I am part of" to listOf("IT-3"))) {
            list.findViewById<View>(R.id.cl_openRequestsTypesDialog).performClick()
            chooseInDialog(row)
            waitForKeys(expected)
        }
        assertTrue(server.data.log.any { it.startsWith("POST /rest/servicedesk/1/customer/models") })
    }

    @Test
    fun searchLoadMoreAndEmptyState() {
        openRequestsTab()
        // Two rows a page: the second page is appended when the end of the list comes into view.
        waitForKeys(listOf("IT-3", "IT-2", "IT-1", "HR-1"))
        // The page size changes only after the first load. Choosing the Open requests filter then
        // reloads from page one, so rows arrive two at a time: IT-3 and IT-2, then IT-1 and HR-1.
        server.data.pageSize = 2
        list.findViewById<View>(R.id.cl_openStatusDialog).performClick()
        chooseInDialog("Open requests")
        waitForKeys(listOf("IT-3", "IT-2"))
        list.findViewById<RecyclerView>(R.id.rv_recyclerView).scrollBy(0, 2000)
        waitForKeys(listOf("IT-3", "IT-2", "IT-1", "HR-1"))

        list.findViewById<View>(R.id.header).findViewById<View>(R.id.iv_action).performClick()
        // 200 ms of looper time lets the search toolbar's opening steps run before its field is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val field = list.findViewById<SearchAnimationToolbar>(R.id.sat_searchField)
        fun search(term: String) {
            val edit = findEdit(field)!!
            edit.setText(term)
            // A real 600 ms sleep, then 1100 ms of looper time. Both clocks move on, so a search
            // that waits on either is sent before the keys are checked.
            Thread.sleep(600)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        }
        search("printer")
        waitForKeys(listOf("IT-1"))
        // The next page of a search is searched too.
        search("IT-")
        waitForKeys(listOf("IT-3", "IT-2"))
        list.findViewById<RecyclerView>(R.id.rv_recyclerView).scrollBy(0, 2000)
        // HR-1 does not match the term, so the second page adds only IT-1.
        waitForKeys(listOf("IT-3", "IT-2", "IT-1"))

        search("nothing like this")
        Screens.waitFor { Screens.texts(list).contains(activity.getString(R.string.noDataRequestTitle)) }
        assertEquals(emptyList<String>(), keys())
    }

    /** Bob has no approvals and one organisation: the filter dialogs list their rows once, on every page and after header choices. */
    @Test
    fun filterDialogsListEachRowOnceAfterPagingAndHeaderChoices() {
        val bob = server.data.user("bob")!!
        // Seven more requests are raised by this user on the second portal's second request type.
        // With four rows a page, the list then loads pages of 4, 4 and 1, 9 rows in all.
        repeat(7) { server.data.createRequest(server.data.portals[1], server.data.portals[1].types[1], bob, mapOf("summary" to listOf("Question $it"))) }
        server.data.pageSize = 4
        openRequestsTab("bob")
        // Reads the labels of both filter dialogs' item lists, titles and items alike. Any other
        // kind of item fails the cast.
        fun rows() = (requests.titleHeaderRequestDialogItems + requests.requesterDialogItem).map { (it as? TitleModel)?.titleText ?: (it as ItemModel).itemDisplayValue }
        val expected = listOf("All requests", "Requests I am an approver of", "Waiting for my approval", "Pending approvals I am part of", "Acme Ltd",
                "My requests with approvals", "Approved or declined by me", "Any requester", "Organizations", "Acme Ltd")
        Screens.waitFor { keys().size == 4 }
        assertEquals(expected, rows())
        // Each scroll loads one more page, taking the keys from 4 to 8 to 9. The rows are compared
        // again to show that the pages added no duplicates.
        for (shown in listOf(8, 9)) {
            list.findViewById<RecyclerView>(R.id.rv_recyclerView).scrollBy(0, 2000)
            Screens.waitFor { keys().size == shown }
        }
        assertEquals(expected, rows())
        for (row in listOf("Requests I am an approver of", "Waiting for my approval")) {
            list.findViewById<View>(R.id.cl_openRequestsTypesDialog).performClick()
            chooseInDialog(row)
            // The progress indicator going away marks the reload as done. After both choices, the
            // rows must be unchanged.
            Screens.waitFor { list.findViewById<View>(R.id.pb_requestIndicator).visibility == View.GONE }
        }
        assertEquals(expected, rows())
    }

    /**
     * Searches depth-first for the first EditText under view; it is used to type into the search
     * toolbar.
     */
    private fun findEdit(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEdit(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun requestTypeFilterThenRowStatusOpensTransitionsOnlyBehindTheLicence() {
        openRequestsTab()
        waitForKeys(listOf("IT-3", "IT-2", "IT-1", "HR-1"))
        list.findViewById<View>(R.id.cl_openServiceDesks).performClick()
        chooseInDialog("Request new hardware")
        waitForKeys(listOf("IT-3", "IT-2"))

        val rows = list.findViewById<RecyclerView>(R.id.rv_recyclerView)
        // Row 1 is IT-2. Tapping its status asks for the licence first, and the refused check ends
        // in a toast without any transition call.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tv_requestStatus).performClick()
        Screens.waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.userLicenceError) }
        assertTrue(server.data.log.any { it.startsWith("GET /plugins/servlet/branded/mfjsdc/license") })
        assertTrue(server.data.log.none { it.contains("/transition") })

        // A row whose request is gone from the server: its menu shows an alert.
        server.data.requests.removeIf { it.key == "IT-2" }
        // The holder is used as it stands: the row still shows IT-2, now removed from the server,
        // and its more-actions menu answers with an alert dialog.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_moreAction).performClick()
        Screens.waitFor { ShadowDialog.getLatestDialog()?.let { it.isShowing && Screens.texts(it.window!!.decorView).contains(activity.getString(R.string.alert)) } == true }
    }
}

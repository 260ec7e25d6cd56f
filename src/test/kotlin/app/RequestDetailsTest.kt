/*
 * Tests the request details screen against a local server that keeps requests, comments,
 * attachments and a log of the calls it answered. Before each test a user is logged in, the
 * language preference is set to English, and a DashboardActivity is built. open then pushes
 * RequestDetailsFragment for a key and waits until the information tab shows that request. Helpers
 * find fragments that have a view, texts by exact or partial match, the nearest clickable
 * ancestor, the latest MaterialDialog and the actions bottom sheet. Where a button meets a licence
 * check, the test checks that the expired-licence dialog appears and nothing is stored, then
 * invokes the private method behind the check by reflection and checks the server and the screen.
 */
package app

import Utils.UtilsClass
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import mobile.infosysta.com.mobileforjiraservicedeskportal.CommentFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.DashboardActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.DashboardFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.DetailsCommentTabFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.DetailsInformationTabFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.RequestDetailsFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.RequestFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.WebViewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.Attachment
import standin.StandInServer
import standin.Views
import java.io.File

/** Request details: both tabs on first open, comments, transitions, approvals, participants, actions. */
@RunWith(RobolectricTestRunner::class)
class RequestDetailsTest {
    private val server = StandInServer().start()
    /**
     * Both fields are set in openDashboard before each test. The controller is kept for
     * Screens.rebuilt.
     */
    private lateinit var screen: org.robolectric.android.controller.ActivityController<DashboardActivity>
    private lateinit var activity: DashboardActivity

    @Before fun openDashboard() {
        Session.logIn(server)
        // The preference is committed synchronously before the activity exists, so the screens
        // show the English texts that the assertions compare with.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit().putString("selectedLanguage", "en").commit()
        screen = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        activity = screen.get()
    }

    @After fun stop() = server.stop()

    /**
     * Only fragments that have a view count, and the last of them is the one added most recently.
     * The result is null while none matches yet, which the waits rely on.
     */
    private inline fun <reified T : Fragment> fragment(): T? =
            activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.view != null }

    /**
     * The !! throws until the details tabs exist, so these are called only after open.
     */
    private fun information() = fragment<DetailsInformationTabFragment>()!!.requireView()
    private fun comments() = fragment<DetailsCommentTabFragment>()!!.requireView()

    /** Opens a request's details the way a tapped notification does, and waits for the first load. */
    private fun open(key: String, portalId: String = "1") {
        UtilsClass.fragmentTransactions(activity, RequestDetailsFragment.newInstance(key, portalId))
        // The wait ends once the information tab shows the key or any text that contains the
        // request's summary. The !! throws for a key the server does not know.
        Screens.waitFor { fragment<DetailsInformationTabFragment>()?.let { Screens.texts(it.requireView()).contains(key) || Screens.texts(it.requireView()).any { t -> t.contains(server.data.request(key)!!.summary) } } == true }
    }

    /**
     * The search is depth-first. In exact mode the whole text must match; otherwise a substring is
     * enough. Unlike the shared tap helper, this one does not check visibility.
     */
    private fun find(view: View, text: String, exact: Boolean = true): TextView? = when (view) {
        is TextView -> view.takeIf { if (exact) it.text.toString() == text else it.text.toString().contains(text) }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text, exact) }
        else -> null
    }

    private fun tap(view: View) {
        var v = view
        // The loop climbs to the nearest ancestor that has a click listener. If no ancestor has
        // one, the cast eventually fails.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    private fun latestDialog(): MaterialDialog {
        // The wait holds until the latest dialog is a MaterialDialog that is showing, and then
        // that dialog is returned.
        Screens.waitFor { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as MaterialDialog
    }

    /** Opens the bottom sheet of actions from the details header, once the actions are loaded. */
    private fun bottomSheet(): View {
        val header = fragment<RequestDetailsFragment>()!!.requireView().findViewById<View>(R.id.header)
        var sheet: View? = null
        // The header action is clicked again on every pass while no ActionBottomDialog fragment is
        // present, so it is retried until the actions have loaded. The wait ends when the shown
        // dialog yields its main view.
        Screens.waitFor {
            val shown = activity.supportFragmentManager.findFragmentByTag("ActionBottomDialog") as? androidx.fragment.app.DialogFragment
            if (shown == null) header.findViewById<View>(R.id.iv_action2).performClick()
            sheet = shown?.dialog?.takeIf { it.isShowing }?.findViewById(R.id.ll_bottomSheetMainView)
            sheet != null
        }
        return sheet!!
    }

    @Test
    fun firstOpenFromTheListShowsInformationAndActivity() {
        activity.findViewById<View>(R.id.nav_requests).performClick()
        val dashboard = activity.supportFragmentManager.fragments.first { it is DashboardFragment }
        var rows: RecyclerView? = null
        Screens.waitFor {
            rows = dashboard.childFragmentManager.fragments.firstOrNull { it is RequestFragment }?.view?.findViewById(R.id.rv_recyclerView)
            // Scrolling to position 2 makes RecyclerView lay out and bind that row, so its text
            // can be found.
            rows?.scrollToPosition(2)
            rows != null && find(rows!!, "IT-1: Printer on floor 3 is jammed") != null
        }
        tap(find(rows!!, "IT-1: Printer on floor 3 is jammed")!!)

        // The comments tab fills after the information tab, so the wait is on a comment text.
        Screens.waitFor(20) { fragment<DetailsCommentTabFragment>()?.let { Screens.texts(it.requireView()).contains("We will look at it this afternoon.") } == true }
        val info = Screens.texts(information())
        // The check uses contains because a shown text can carry more than the value, such as a
        // label.
        for (shown in listOf("Printer on floor 3 is jammed", "Waiting for support", "Alice Customer", "Bob Builder", "Acme Ltd", "IT Support"))
            assertTrue("$shown in $info", info.any { it.contains(shown) })
        assertTrue(Screens.texts(comments()).contains("It happens with every print job."))
    }

    @Test
    fun activityStreamPagesOnScrollAndAnAttachmentOpensAndDownloads() {
        val r = server.data.request("IT-1")!!
        val alice = server.data.user("alice")!!
        // The 23 notes are timestamped one day back, plus `it` milliseconds each, so every time
        // differs and the stream needs more than one page.
        repeat(23) { server.data.addComment(r, alice, "<p>Note $it</p>", server.data.now - 86_400_000L + it) }
        val file = Attachment(900, "report.txt", "text/plain", "hello".toByteArray(), "alice")
        r.attachments += file
        // The comment body embeds the attachment link as Views renders it for this server's URL.
        server.data.addComment(r, alice, "<p>See the file</p><p>${Views(server.data, server.url).attachmentLink(file)}</p>")
        open("IT-1")

        val stream = comments().findViewById<ViewGroup>(R.id.ll_activityStreamContainer)
        // The first page of the stream holds 20 items. Scrolling to the bottom of the scroll
        // view's content then brings the count to 25.
        Screens.waitFor { stream.childCount == 20 }
        val scroll = comments().findViewById<ViewGroup>(R.id.sv_detailsMainScrollView)
        scroll.scrollTo(0, scroll.getChildAt(0).bottom)
        Screens.waitFor { stream.childCount == 25 }

        fun openLink(): org.robolectric.shadows.ShadowWebView {
            var link: TextView? = null
            Screens.waitFor { link = find(stream, "report.txt", exact = false); link?.movementMethod is CustomComponent.CustomLinkMovementMethod }
            val tv = link!!
            // The tap goes as ACTION_UP straight to the movement method. It lands at the x of the
            // third character of "report.txt" and 1 px below its line top, with both offsets
            // shifted by the text padding so the point falls inside the layout.
            val at = tv.text.indexOf("report.txt")
            val line = tv.layout.getLineForOffset(at)
            val x = tv.layout.getPrimaryHorizontal(at + 2) + tv.totalPaddingLeft
            val y = tv.layout.getLineTop(line) + 1f + tv.totalPaddingTop
            tv.movementMethod.onTouchEvent(tv, tv.text as Spannable, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
            Screens.waitFor { fragment<WebViewFragment>() != null }
            return shadowOf(fragment<WebViewFragment>()!!.requireView().findViewById<WebView>(R.id.wv_webView))
        }

        var web = openLink()
        assertTrue(Screens.coversBelow(fragment<WebViewFragment>()!!.requireView()))
        // The attachment URL carries the attachment's id, 900, and its file name.
        val url = "${server.url}/servicedesk/customershim/secure/attachment/900/report.txt"
        assertEquals(url, web.lastLoadedUrl)
        // Rebuilt by the system (a rotation), the screen loads the same URL.
        Screens.rebuilt(screen) { again ->
            val restored = again.supportFragmentManager.fragments.first { it is WebViewFragment }
            assertEquals(url, shadowOf(restored.requireView().findViewById<WebView>(R.id.wv_webView)).lastLoadedUrl)
        }
        // A download from another host gets no login header, so the server refuses it.
        web.downloadListener.onDownloadStart(url.replace("127.0.0.1", "localhost"), "", "attachment; filename=\"report.txt\"", "text/plain", 5)
        Screens.waitFor { server.data.log.contains("GET /servicedesk/customershim/secure/attachment/900/report.txt -> 401") }
        web.downloadListener.onDownloadStart(url, "", "attachment; filename=\"report.txt\"", "text/plain", 5)
        // The download is saved under the app's external files dir and then opened with
        // ACTION_VIEW. peekNextStartedActivity leaves that intent on the queue.
        val saved = File(activity.getExternalFilesDir(null), "Service Desk Portal/Media/CommentsFiles/report.txt")
        Screens.waitFor { saved.exists() && saved.readText() == "hello" }
        Screens.waitFor { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        // With no file name in the Content-Disposition header, the file is named from the URL.
        Screens.waitFor { fragment<WebViewFragment>() == null }
        // The saved file is removed so that the next wait can only pass on a new download.
        saved.delete()
        web = openLink()
        // With an empty Content-Disposition, the saved name has to come from the URL, which ends
        // in report.txt.
        web.downloadListener.onDownloadStart(url, "", "", "text/plain", 5)
        Screens.waitFor { saved.exists() && saved.readText() == "hello" }
    }

    @Test
    fun addCommentIsGatedAndBehindTheGateReachesTheServerAndTheStream() {
        open("IT-1")
        // The count of activity items before the submit lets the later assertions prove that
        // nothing was stored.
        val before = server.data.request("IT-1")!!.activity.size
        fragment<RequestDetailsFragment>()!!.requireView().findViewById<View>(R.id.header).findViewById<View>(R.id.iv_action).performClick()
        Screens.waitFor { fragment<CommentFragment>() != null }
        val comment = fragment<CommentFragment>()!!
        comment.requireView().findViewById<EditText>(R.id.et_textArea).setText("Still jammed today")
        comment.requireView().findViewById<View>(R.id.b_submitComment).performClick()
        // Submitting meets the licence check, which shows the expired-licence dialog instead of
        // posting the comment.
        Screens.waitFor { ShadowDialog.getLatestDialog()?.let { find(it.window!!.decorView, activity.getString(R.string.expiredLicenseTitle)) } != null }
        assertEquals(before, server.data.request("IT-1")!!.activity.size)
        ShadowDialog.getLatestDialog().dismiss()

        // Behind the licence check: what its success runs. An empty comment is refused and nothing is stored.
        val post = CommentFragment::class.java.getDeclaredMethod("postCommentWithoutAttachment").apply { isAccessible = true }
        val text = comment.requireView().findViewById<EditText>(R.id.et_textArea)
        text.setText("")
        // Under Robolectric this runs on the test thread, which is also the main thread.
        post.invoke(comment)
        Screens.waitFor { ShadowDialog.getLatestDialog()?.let { find(it.window!!.decorView, activity.getString(R.string.errorWhileAddingComment)) } != null }
        assertEquals(before, server.data.request("IT-1")!!.activity.size)
        ShadowDialog.getLatestDialog().dismiss()
        text.setText("Still jammed today")
        post.invoke(comment)
        Screens.waitFor { fragment<CommentFragment>() == null }
        // The newest activity item comes first, and the comment is stored as an HTML paragraph.
        assertEquals("<p>Still jammed today</p>", server.data.request("IT-1")!!.activity.first().props["comment"])
        Screens.waitFor { Screens.texts(comments()).contains("Still jammed today") }
    }

    @Test
    fun aCommentWithAnAttachmentFromTheActionSheetBehindTheGateReachesTheServerAndTheStream() {
        open("IT-1")
        bottomSheet().findViewById<View>(R.id.addComment).performClick()
        Screens.waitFor { fragment<CommentFragment>() != null }
        val comment = fragment<CommentFragment>()!!
        // The attachment icon starts a picker. Its answer is given by calling onActivityResult
        // directly, with a file URI to a file written in the cache dir.
        comment.requireView().findViewById<View>(R.id.iv_attachment).performClick()
        val picked = File(activity.cacheDir, "notes.txt").apply { writeText("attached notes") }
        @Suppress("DEPRECATION")
        comment.onActivityResult(5, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(picked)))
        comment.requireView().findViewById<EditText>(R.id.et_textArea).setText("Log attached")

        // Behind the licence check: with a file attached, its success uploads the attachments.
        comment.uploadAttachments("IT-1")
        // Calling uploadAttachments directly skips the check that the submit button would run.
        // endsWith allows any prefix on the stored file name, and the bytes must match what was
        // written.
        Screens.waitFor { server.data.request("IT-1")!!.attachments.any { it.filename.endsWith("notes.txt") && String(it.bytes) == "attached notes" } }
        // the server stores the attachment, then the comment that carries it
        Screens.waitFor { server.data.request("IT-1")!!.activity.first().props["comment"].toString().let { it.contains("Log attached") && it.contains("notes.txt") } }
        // The comment screen closing shows that the post has finished.
        Screens.waitFor { fragment<CommentFragment>() == null }
        Screens.waitFor { Screens.texts(comments()).any { it.contains("Log attached") } }
    }

    @Test
    fun bottomSheetTransitionListsServerIdsAndChangesTheStatus() {
        open("IT-1")
        val sheet = bottomSheet()
        val container = sheet.findViewById<ViewGroup>(R.id.transitionContainer)
        val rows = (0 until container.childCount).map { container.getChildAt(it) }
                .map { it.findViewById<TextView>(R.id.transitionId).text.toString() to it.findViewById<TextView>(R.id.transitionItem).text.toString() }
        // The transition ids and names come from the server, in the server's order.
        assertEquals(listOf("11" to "Resolve this request", "21" to "Cancel request"), rows)
        tap(find(sheet, "Resolve this request")!!)
        Screens.waitFor { fragment<mobile.infosysta.com.mobileforjiraservicedeskportal.TransitionCommentFragment>() != null }
        // Rebuilt by the system (a rotation), the transition screen keeps its transition.
        Screens.rebuilt(screen) { again ->
            val restored = again.supportFragmentManager.fragments.first { it is mobile.infosysta.com.mobileforjiraservicedeskportal.TransitionCommentFragment }
            // The restored screen's header title still names the chosen transition.
            assertEquals("Resolve this request", restored.requireView().findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text.toString())
        }
        val comment = fragment<mobile.infosysta.com.mobileforjiraservicedeskportal.TransitionCommentFragment>()!!.requireView()
        comment.findViewById<EditText>(R.id.et_textArea).setText("Cleared the jam")
        Thread.sleep(500) // the screen reads the signed-in user in the background
        comment.findViewById<View>(R.id.b_submitComment).performClick()
        // the server changes the status, then adds the comment
        Screens.waitFor { server.data.request("IT-1")!!.let { r -> r.status == "Resolved" && r.activity.first { it.type == "requester-comment" }.props["comment"] == "<p>Cleared the jam</p>" } }
        // The information tab shows the new status once the details reload.
        Screens.waitFor { Screens.texts(information()).contains("Resolved") }
    }

    @Test
    fun approveIsGatedAndBehindTheGateIsRecordedAndRefreshes() {
        open("IT-3")
        // The decision card shows only for a request with a pending approval, which here is IT-3.
        Screens.waitFor { information().findViewById<View>(R.id.cv_approvalDecision).visibility == View.VISIBLE }
        information().findViewById<View>(R.id.b_approve).performClick()
        Screens.waitFor { ShadowDialog.getLatestDialog()?.let { find(it.window!!.decorView, activity.getString(R.string.expiredLicenseTitle)) } != null }
        assertEquals("pending", server.data.request("IT-3")!!.approvals[0].decision)
        ShadowDialog.getLatestDialog().dismiss()

        // approvalDecision is private and takes the decision as a string. Invoking it with
        // "approve" runs what the button would run after the check.
        val decide = DetailsInformationTabFragment::class.java.getDeclaredMethod("approvalDecision", String::class.java).apply { isAccessible = true }
        decide.invoke(fragment<DetailsInformationTabFragment>(), "approve")
        Screens.waitFor { server.data.request("IT-3")!!.approvals[0].decision == "approved" }
        // The details reload after the decision, and both the status and the activity stream show
        // its effect.
        Screens.waitFor { Screens.texts(information()).contains("Waiting for support") }
        Screens.waitFor { Screens.texts(comments()).any { it.contains("Alice Customer") } }
    }

    @Test
    fun shareWithAUserAndRemoveAParticipantAndAnOrganisation() {
        open("IT-1")
        tap(find(bottomSheet(), activity.getString(R.string.shareWith))!!)
        // The share dialog lists users. Tapping Carol Manager selects her, and the positive button
        // sends the share.
        Screens.waitFor { find(latestDialog().window!!.decorView, "Carol Manager") != null }
        tap(find(latestDialog().window!!.decorView, "Carol Manager")!!)
        latestDialog().getActionButton(WhichButton.POSITIVE).performClick()
        Screens.waitFor { server.data.request("IT-1")!!.participants.any { it.key == "carol" } }

        // The helper climbs from the name's text to the chip that holds iv_chipClear, clicks that
        // icon, and confirms in the dialog that follows. A name with no chip above it ends in a
        // failed cast.
        fun remove(name: String) {
            var chip: View = find(information(), name)!!
            while (chip.findViewById<View>(R.id.iv_chipClear) == null) chip = chip.parent as View
            chip.findViewById<View>(R.id.iv_chipClear).performClick()
            Screens.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            latestDialog().getActionButton(WhichButton.POSITIVE).performClick()
        }
        remove("Bob Builder")
        Screens.waitFor { server.data.request("IT-1")!!.participants.none { it.key == "bob" } }
        Screens.waitFor { find(information(), "Bob Builder") == null }
        remove("Acme Ltd")
        // Removing the organisation leaves the request with no organisation.
        Screens.waitFor { server.data.request("IT-1")!!.organisations.isEmpty() }
    }

    @Test
    fun bottomSheetNotifyShareLinkAndCopyKey() {
        open("IT-1")
        // The toggle's label names the opposite state: Don't notify me while subscribed, and
        // Notify me after unsubscribing.
        tap(find(bottomSheet(), "Don't notify me")!!)
        Screens.waitFor { "alice" in server.data.request("IT-1")!!.unsubscribed }
        Screens.waitFor { find(bottomSheet(), "Notify me") != null }
        tap(find(bottomSheet(), "Notify me")!!)
        Screens.waitFor { "alice" !in server.data.request("IT-1")!!.unsubscribed }
        // Both toggles reloaded the details: the sheet lists each transition once.
        Screens.waitFor { find(bottomSheet(), "Don't notify me") != null }
        val transitions = bottomSheet().findViewById<ViewGroup>(R.id.transitionContainer)
        // There are exactly two rows, so reloading the details twice did not append the
        // transitions again.
        assertEquals(listOf("Resolve this request", "Cancel request"),
                (0 until transitions.childCount).map { transitions.getChildAt(it).findViewById<TextView>(R.id.transitionItem).text.toString() })

        tap(find(bottomSheet(), activity.getString(R.string.shareTicketLink))!!)
        // Sharing starts a chooser, and the share intent itself is carried as its EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared link is built from the server URL, the portal id and the request key.
        assertEquals("${server.url}/servicedesk/customer/portal/1/IT-1", share.getStringExtra(Intent.EXTRA_TEXT))

        tap(find(bottomSheet(), activity.getString(R.string.copyRequestKeyToClipboard))!!)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("IT-1", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // No call in the whole test was answered with 500.
        assertFalse(server.data.log.any { it.contains(" 500") })
    }
}

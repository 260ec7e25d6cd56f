/*
 * Each test starts a local server, logs in, opens the form for request type 12 and fills it by
 * tapping views found by their visible text or hint. It then checks what the server recorded. The
 * helpers walk the whole view tree, type into inputs by hint, tap the nearest clickable ancestor
 * of a label, and idle the main looper so dialogs and callbacks run. Submission calls
 * uponWebCreate by reflection, because submit() stops at the licence dialog, as licenceGate shows.
 * Private fields such as fieldsArray, attachmentsField and recorder are also read by reflection.
 * Attachment results go straight to the fragment's onActivityResult with file Uris.
 */
package app

import Models.RequestListModel
import Utils.UtilsClass
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import mobile.infosysta.com.mobileforjiraservicedeskportal.CreateScreenFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.DashboardActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.PhotoEditorFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.RequestDetailsFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.time.Duration

/** The create-request form of request type 12 ("Request with every field") against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CreateRequestTest {
    /**
     * Started at construction, and JUnit 4 builds a new instance for each test method, so every
     * test gets a fresh server.
     */
    private val server = StandInServer().start()
    private lateinit var screen: org.robolectric.android.controller.ActivityController<DashboardActivity>
    private lateinit var activity: DashboardActivity
    private lateinit var form: CreateScreenFragment

    /**
     * Runs after every test, including a failing one.
     */
    @After fun stop() = server.stop()

    private fun open() {
        Session.logIn(server)
        // Forces English so that activity.getString and the texts the form shows use the same
        // locale.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit().putString("selectedLanguage", "en").commit()
        // setup() takes the activity through create, start, resume and visible.
        screen = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        activity = screen.get()
        // As RequestTypesFragment lists a request type and RequestListAdapter opens it.
        val type = JSONObject().put("id", 12).put("name", "Request with every field")
        form = CreateScreenFragment.newInstance(RequestListModel(12, "Request with every field", "", "", 1, 1, type))
        UtilsClass.fragmentTransactions(activity, form)
        // The form is shown 100 ms after the fields are drawn: the clock is moved on while waiting.
        Screens.waitFor(30) {
            // Each poll advances the paused main looper by 150 ms, more than the 100 ms delay. The
            // poll passes once the main view is visible and a Summary hint exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
            main().visibility == View.VISIBLE && views<TextInputLayout>(main()).any { it.hint?.startsWith("Summary") == true }
        }
    }

    private fun main(): LinearLayout = form.requireView().findViewById(R.id.cl_createScreenMainView)

    /**
     * Lists the view and all its descendants depth-first, each parent before its children.
     */
    private fun all(v: View): List<View> = listOf(v) + (if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList())
    private inline fun <reified T : View> views(v: View): List<T> = all(v).filterIsInstance<T>()

    private fun type(label: String, text: String) =
            views<TextInputLayout>(main()).first { it.hint.toString().removeSuffix(" *") == label }.let { views<EditText>(it).first().setText(text) }

    private fun tap(root: View, text: String) {
        // Only shown views count, so hidden copies of a label are skipped.
        views<TextView>(root).first { it.text.toString().removeSuffix(" *") == text && it.isShown }.let { v ->
            var c: View = v
            // Climbs to the first ancestor with a listener or clickable flag, so a plain label
            // inside a clickable row taps the row.
            while (!c.hasOnClickListeners() && !c.isClickable && c.parent is View) c = c.parent as View
            c.performClick()
        }
        // Idling runs the posted work, so a dialog or fragment opened by the tap is there on
        // return.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens a select field by its label and picks an entry of its dialog. */
    private fun pick(label: String, entry: String) {
        tap(main(), label)
        // The entry is looked up in the most recent dialog, the one the first tap opened.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, entry)
    }

    /**
     * Clicks the header's action button, the same path a user's submit takes.
     */
    private fun submit() = form.requireView().findViewById<View>(R.id.header).findViewById<Button>(R.id.b_action).performClick()

    @Test fun formFromServerCreatesTheRequestWithTheEnteredValues() {
        open()
        // Required labels carry " *", and the startsWith checks below match them against hints
        // such as "Summary *".
        val labels = listOf("Summary *", "Description", "Number of devices", "Operating system *", "Urgency", "Accessories",
                "Software", "Location", "Start date", "Due date", "Manager", "Colleagues to inform", "Labels", "Share with",
                "Raise this request on behalf of", "Office", "Room", "Office address", "Desk equipment", "Affected laptop", "Installed software")
        // The nFeed and Insight fields show their labels once their own requests answer.
        fun shown() = Screens.texts(main()) + views<TextInputLayout>(main()).map { it.hint.toString() }
        try { Screens.waitFor { labels.all { label -> shown().any { it.startsWith(label) } } } }
        finally { for (label in labels) assertTrue("$label in ${shown()}", shown().any { it.startsWith(label) }) }
        type("Summary", "Laptop does not start")
        type("Description", "Black screen since this morning.")
        type("Number of devices", "3")
        pick("Operating system", "macOS")
        tap(main(), "High")
        // A file and a photo picked by the system pickers (request codes 5 and 6).
        val file = java.io.File(activity.cacheDir, "report.txt").apply { writeText("disk check: ok") }
        val photo = java.io.File(activity.cacheDir, "screen.png").apply { writeBytes(StandInServer.png(7).body) }
        // Codes 5 and 6 are the ones pick uses for files and photos in AttachmentsField. Each
        // Intent carries a single Uri in data.
        form.onActivityResult(5, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(file)))
        form.onActivityResult(6, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(photo)))
        // Robolectric records the started intent instead of launching it, so the tap is checked
        // through nextStartedActivity.
        all(main()).first { it.id == R.id.image }.performClick()
        assertEquals(mobile.infosysta.com.mobileforjiraservicedeskportal.ImageViewFullScreenActivity::class.java.name,
                shadowOf(activity).nextStartedActivity.component!!.className)
        val before = server.data.requests.size
        // The licence check refuses on the stand-in (see licenceGate); begin behind it.
        CreateScreenFragment::class.java.getDeclaredMethod("uponWebCreate").apply { isAccessible = true }.invoke(form)
        // RequestDetailsFragment appearing means the create call returned and the app moved on.
        Screens.waitFor(20) { activity.supportFragmentManager.fragments.any { it is RequestDetailsFragment } }
        val r = server.data.requests.last()
        assertEquals(before + 1, server.data.requests.size)
        assertEquals("Laptop does not start", r.summary)
        assertEquals("Black screen since this morning.", r.description)
        assertEquals(listOf("3"), r.values["customfield_10010"])
        // Select fields send option ids. 10101 is the macOS option, the same id the rule in
        // requiredFieldLeftEmptyShowsTheMessageAndSendsNothing uses.
        assertEquals(listOf("10101"), r.values["customfield_10011"])
        assertEquals(listOf("10112"), r.values["customfield_10012"])
        // Matched by suffix because the uploaded copy carries a millisecond prefix.
        assertEquals(listOf("disk check: ok"), r.attachments.filter { it.filename.endsWith("report.txt") }.map { String(it.bytes) })
        assertTrue(r.attachments.any { it.filename.endsWith("screen.png") })
    }

    /**
     * Returns false while no dialog exists yet, thanks to the safe calls and == true.
     */
    private fun dialogShows(text: String) = ShadowDialog.getLatestDialog()?.window?.decorView?.let { d ->
        views<TextView>(d).any { it.text.toString() == text && it.isShown } } == true

    @Test fun choiceDateUserAndLabelFieldsReachTheServer() {
        open()
        tap(main(), "Software")
        val software = ShadowDialog.getLatestDialog().window!!.decorView
        // Toggles three options in the multi-select dialog, then the select button closes it.
        tap(software, "Office"); tap(software, "IDE"); tap(software, "Chat"); tap(software, activity.getString(R.string.select))
        // A removed chip's value leaves the field's shown and selected values too.
        var chat: View = views<TextView>(main()).first { it.id == R.id.tv_label && it.text.toString() == "Chat" }
        // Climbs from the chip's label to the chip view that holds the clear icon.
        while (chat.findViewById<View>(R.id.iv_chipClear) == null) chat = chat.parent as View
        chat.findViewById<View>(R.id.iv_chipClear).performClick()
        val fields = CreateScreenFragment::class.java.getDeclaredField("fieldsArray").apply { isAccessible = true }.get(form) as List<*>
        val field = fields.filterIsInstance<Fields.MultiSelectField>().first { it.getFieldName() == "Software" }
        assertEquals(listOf("Office", "IDE"), field.getFieldValues().map { it.toString() })
        // Chat must leave both the shown values and the selected values.
        assertEquals(listOf("Office", "IDE"), field.getSelectedValues())
        type("Summary", "Desk move")
        pick("Operating system", "Windows")
        tap(main(), "Keyboard")
        pick("Share with", "Acme Ltd")
        tap(main(), "Start date")
        (ShadowDialog.getLatestDialog() as android.app.DatePickerDialog).apply { updateDate(2027, 0, 15) }
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        tap(main(), "Manager")
        // The user list fills from a server search, so the test waits for the entry.
        Screens.waitFor { dialogShows("Bob Builder") }
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "Bob Builder")
        pick("Location", "Amman")
        // The second level of the cascading Location opens from its own label and reaches the
        // server as customfield_10015:1.
        main().findViewById<View>(R.id.tv_cascadeChildLabel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "Floor 2")
        tap(main(), "Affected laptop")
        Screens.waitFor { dialogShows("Laptop 14 inch (LAP-1)") }
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "Laptop 14 inch (LAP-1)")
        tap(main(), "Labels")
        views<android.widget.SearchView>(ShadowDialog.getLatestDialog().window!!.decorView).first().setQuery("netw", false)
        // setQuery with submit false fires only the text-change search. Each poll advances the
        // looper 500 ms so a delayed search can run.
        Screens.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); dialogShows("network") }
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "network")
        CreateScreenFragment::class.java.getDeclaredMethod("uponWebCreate").apply { isAccessible = true }.invoke(form)
        Screens.waitFor(20) { activity.supportFragmentManager.fragments.any { it is RequestDetailsFragment } }
        val r = server.data.requests.last()
        val expected = mapOf("summary" to listOf("Desk move"), "customfield_10013" to listOf("10121"),
                "customfield_10014" to listOf("10130", "10133"), "customfield_10016" to listOf("2027-01-15"),
                "customfield_10018" to listOf("bob"), "labels" to listOf("network"), "customfield_10015" to listOf("10140"),
                "customfield_10015:1" to listOf("10143"), "customfield_10040" to listOf("LAP-1"))
        // Comparing only the expected keys ignores any other fields the request carries.
        // Multi-value fields keep the order their values were sent in.
        assertEquals(expected, expected.keys.associateWith { r.values[it] })
        assertEquals(listOf("Acme Ltd"), r.organisations.map { it.name })
    }

    /** Opens the field showing [label] until its dialog lists [entry] (field and options load in the background), then picks it. */
    private fun choose(label: String, entry: String) {
        // Tap failures are swallowed while the field is still loading, and each miss sleeps 100 ms
        // so background loads can finish on their real threads.
        Screens.waitFor { runCatching { tap(main(), label) }; dialogShows(entry) || run { Thread.sleep(100); false } }
        tap(ShadowDialog.getLatestDialog().window!!.decorView, entry)
    }

    /** nFeed: auto-complete Office in its search screen (the read-only Office address follows it), two-level Room, checkbox Desk equipment, multi-value auto-complete Project teams. */
    @Test fun nFeedChoicesAndTheirDependentFieldReachTheServer() {
        open()
        type("Summary", "New desk")
        pick("Operating system", "Linux")
        // Office is an auto-complete field: its search screen lists the options.
        val pickers = activity.supportFragmentManager
        fun openOffice(): View {
            Screens.waitFor { runCatching { tap(main(), "Office") }; pickers.fragments.any { it is Fields.NFeedAutoCompleteSelectField } || run { Thread.sleep(100); false } }
            return pickers.fragments.first { it is Fields.NFeedAutoCompleteSelectField }.requireView().also { s -> Screens.waitFor { Screens.texts(s).contains("Amman") } }
        }
        // Typing and going back before the search runs: the left screen runs no search.
        openOffice().apply { findViewById<EditText>(R.id.et_searchView).setText("Am"); findViewById<View>(R.id.rl_backButton).performClick() }
        // The real sleep lets background threads finish, and 1100 ms of looper time passes any
        // pending search callback.
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue(pickers.fragments.none { it is Fields.NFeedAutoCompleteSelectField })
        val search = openOffice()
        // Picking an option closes the search screen at once.
        tap(search, "Amman")
        assertTrue(pickers.fragments.none { it is Fields.NFeedAutoCompleteSelectField })
        // The two levels of Room are labelled with the filterWith and pleaseSelect strings.
        choose(activity.getString(R.string.filterWith), "Building A")
        choose(activity.getString(R.string.pleaseSelect), "Room 102")
        choose("Desk equipment", "Monitor")
        tap(ShadowDialog.getLatestDialog().window!!.decorView, activity.getString(R.string.select))
        Screens.waitFor { runCatching { tap(main(), "Project teams") }; pickers.fragments.any { it is Fields.NFeedAutoCompleteSelectField } || run { Thread.sleep(100); false } }
        val teams = pickers.fragments.first { it is Fields.NFeedAutoCompleteSelectField }.requireView()
        tap(teams, "Design")
        // A search with no hits lists no option; the next search lists its hits, and the earlier check stays.
        fun search(text: String) {
            teams.findViewById<EditText>(R.id.et_searchView).setText(text)
            Thread.sleep(600)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        }
        search("zzz")
        // No known team is listed for "zzz", including Design, which was checked earlier.
        Screens.waitFor { Screens.texts(teams).none { it in listOf("Design", "Finance", "Research") } }
        search("Res")
        Screens.waitFor { Screens.texts(teams).contains("Research") }
        assertFalse(Screens.texts(teams).contains("Design"))
        tap(teams, "Research"); tap(teams, activity.getString(R.string.submit))
        assertTrue(pickers.fragments.none { it is Fields.NFeedAutoCompleteSelectField } && Screens.texts(main()).containsAll(listOf("Design", "Research")))
        Screens.waitFor { Screens.texts(main()).contains(activity.getString(R.string.clickToPreview)) }
        tap(main(), activity.getString(R.string.clickToPreview))
        val preview = activity.supportFragmentManager.fragments.first { it is Fields.NFeedWebViewReadOnlyField }
        // lastLoadDataWithBaseURL holds the arguments of the WebView's latest loadDataWithBaseURL
        // call.
        assertTrue(shadowOf(views<android.webkit.WebView>(preview.requireView()).first()).lastLoadDataWithBaseURL.data.contains("King Hussein Business Park, Amman"))
        // Rebuilt by the system (a rotation), the preview shows the same content, title and base URL.
        Screens.rebuilt(screen) { again ->
            val restored = again.supportFragmentManager.fragments.first { it is Fields.NFeedWebViewReadOnlyField }.requireView()
            // newInstance is not called again, so the restored fragment must read the title from
            // its arguments and the base URL from the application.
            assertEquals("Office address", restored.findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text.toString())
            shadowOf(views<android.webkit.WebView>(restored).first()).lastLoadDataWithBaseURL.let { assertTrue(it.data.contains("King Hussein Business Park, Amman") && it.baseUrl == server.url) }
        }
        CreateScreenFragment::class.java.getDeclaredMethod("uponWebCreate").apply { isAccessible = true }.invoke(form)
        Screens.waitFor(20) { activity.supportFragmentManager.fragments.any { it is RequestDetailsFragment } }
        val expected = mapOf("customfield_10030" to listOf("1"), "customfield_10031" to listOf("12"), "customfield_10033" to listOf("32"),
                "customfield_10034" to listOf("41", "43"))
        assertEquals(expected, expected.keys.associateWith { server.data.requests.last().values[it] })
    }

    /** JSD Extender rule (footer panel JSON): choosing macOS shows "Number of devices" and makes it required. */
    @Test fun requiredFieldLeftEmptyShowsTheMessageAndSendsNothing() {
        // The footer panel carries a rule: option 10101 of customfield_10011 makes
        // customfield_10010 visible and required.
        server.data.footerPanels += mapOf("key" to "com.intenso.jira.plugins.jsd-extender:jsd-extender-panel", "html" to
                "<div id=\"intensoExtenderJson\">{\"form\":[{\"fieldId\":\"customfield_10011\",\"options\":[{\"optionId\":\"10101\"," +
                "\"relatedFields\":[{\"fieldId\":\"customfield_10010\",\"isRequired\":true}]}]}]}</div>")
        open()
        val number = views<TextInputLayout>(main()).first { it.hint.toString().startsWith("Number of devices") }
        assertTrue(!number.isShown)
        type("Summary", "Three new laptops")
        pick("Operating system", "macOS")
        assertTrue(number.isShown)
        // The log size is recorded so the test can show that the failed submit sends no request.
        val calls = server.data.log.size
        submit()
        shadowOf(Looper.getMainLooper()).idle()
        // The message ends with " \n" after the isRequired text.
        assertEquals("Number of devices ${activity.getString(R.string.isRequired)} \n",
                views<TextView>(ShadowDialog.getLatestDialog().window!!.decorView).map { it.text.toString() }.first { it.startsWith("Number") })
        // Gives a background request time to be logged, should one have been sent.
        Thread.sleep(300)
        assertEquals(calls, server.data.log.size)
    }

    @Test fun voiceRecordingStartsStopsAndIsAttached() {
        open()
        // Granting in advance lets hasPermission pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        tap(main(), activity.getString(R.string.layout_addAttachment))
        tap(ShadowDialog.getLatestDialog().window!!.decorView, activity.getString(R.string.recordVoice))
        assertTrue(dialogShows(activity.getString(R.string.recordingVoice)))
        tap(ShadowDialog.getLatestDialog().window!!.decorView, activity.getString(R.string.submit))
        // Submit stops the recorder and attaches the "AUD_<millis>.m4a" file, shown by name in an
        // audio row.
        assertTrue(Screens.texts(main()).any { it.startsWith("AUD_") && it.endsWith(".m4a") })
        // Back on the recording dialog stops and releases the recorder, as cancel does; nothing more is attached.
        tap(main(), activity.getString(R.string.layout_addAttachment))
        tap(ShadowDialog.getLatestDialog().window!!.decorView, activity.getString(R.string.recordVoice))
        val attachments = CreateScreenFragment::class.java.getDeclaredField("attachmentsField").apply { isAccessible = true }.get(form)
        val recorder = Fields.AttachmentsField::class.java.getDeclaredField("recorder").apply { isAccessible = true }
        assertTrue(recorder.get(attachments) != null)
        // Back triggers onCancel, which stops the recorder, clears it and deletes the file.
        ShadowDialog.getLatestDialog().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, recorder.get(attachments))
        assertEquals(1, Screens.texts(main()).count { it.startsWith("AUD_") })
    }

    /** A picked photo's edit action opens the photo editor; a brush stroke is saved as a new file the item keeps. */
    @Test fun pickedPhotoIsEditedInThePhotoEditorAndVideoOpensThePlayer() {
        open()
        val photo = java.io.File(activity.cacheDir, "screen.png").apply { writeBytes(StandInServer.png(7).body) }
        form.onActivityResult(6, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(photo)))
        // The same folder getMediaFolder builds on API 30 and up.
        val media = java.io.File(activity.getExternalFilesDir(null), activity.getString(R.string.app_name) + "/Media")
        // A snapshot taken before editing, so the saved file shows up as the only difference.
        val picked = media.listFiles()!!.toSet()
        all(main()).first { it.id == R.id.editImage }.performClick()
        Screens.waitFor { activity.supportFragmentManager.fragments.any { it is PhotoEditorFragment && it.isResumed } }
        val editor = activity.supportFragmentManager.fragments.first { it is PhotoEditorFragment }.requireView()
        tap(editor.findViewById(R.id.rvConstraintTools), activity.getString(R.string.label_brush))
        val canvas = all(editor).first { it is ja.burhanrashid52.photoeditor.DrawingView }
        // A diagonal stroke from 10,10 through 60,60 to 120,120 in one gesture.
        listOf(android.view.MotionEvent.ACTION_DOWN to 10f, android.view.MotionEvent.ACTION_MOVE to 60f, android.view.MotionEvent.ACTION_UP to 120f)
                .forEach { (action, at) -> canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at, at, 0)) }
        editor.findViewById<View>(R.id.imgSave).performClick()
        Screens.waitFor { activity.supportFragmentManager.fragments.none { it is PhotoEditorFragment } }
        val saved = media.listFiles()!!.toSet() - picked
        assertEquals(1, saved.size)
        assertTrue(saved.first().length() > 0 && !saved.first().readBytes().contentEquals(picked.first().readBytes()))
        assertTrue(all(main()).any { it.id == R.id.image && it.isShown })
        val video = java.io.File(activity.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) }
        // Request code 2 is takeVideo's code. The 64 zero bytes are enough, because only the row
        // and its tap are checked.
        form.onActivityResult(2, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(video)))
        all(main()).first { it.id == R.id.iv_videoImage }.performClick()
        assertEquals(mobile.infosysta.com.mobileforjiraservicedeskportal.VideoPlayer::class.java.name,
                shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test fun licenceGate() {
        open()
        type("Summary", "Printer jam")
        pick("Operating system", "Linux")
        val before = server.data.requests.size
        submit()
        Screens.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.let { Screens.texts(it).contains(activity.getString(R.string.expiredLicenseTitle)) } == true }
        // The licence dialog stops the submit before anything is created.
        assertEquals(before, server.data.requests.size)
    }
}

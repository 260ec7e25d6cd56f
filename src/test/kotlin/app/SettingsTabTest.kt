/*
 * Drives the dashboard's settings tab against a local server, row by row. openSettings builds the
 * dashboard on the tab and waits for its grid list to get an adapter. row scrolls a position into
 * view and waits for its view holder, and click taps a view inside that row. Rows are reached by
 * index, so the tests depend on the grid's order. Dialogs are read from the latest one shown, and
 * launched screens from the activity's shadow.
 */
package app

import Utils.AppDatabase
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import mobile.infosysta.com.mobileforjiraservicedeskportal.DashboardActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import mobile.infosysta.com.mobileforjiraservicedeskportal.HandleRedirectionActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.SettingsFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.ValidateURLActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTabTest {
    private val server = StandInServer().start()
    @After fun stop() = server.stop()
    /**
     * This is the same application and preference file the app uses, so what a test writes here is
     * what the screens read.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
    private lateinit var activity: DashboardActivity

    private fun openSettings(): RecyclerView {
        activity = dashboardOn(server, R.id.nav_settings)
        val list = activity.tab<SettingsFragment>().requireView().findViewById<RecyclerView>(R.id.rv_gridView)
        settle { list.adapter != null }
        return list
    }

    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        // Scrolling only requests a layout; the holder exists once a looper pass has laid the row
        // out.
        settle { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(list: RecyclerView, position: Int, id: Int) = row(list, position).findViewById<View>(id).performClick()

    /**
     * Fails with a cast error if the latest dialog is not a MaterialDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    @Test
    fun theTabShowsTheNameAndEMailOfTheServersUserModel() {
        activity = dashboardOn(server, R.id.nav_portals)
        // Opens the Room database under the app's own name, with main-thread queries allowed so
        // the test can poll it directly.
        val users = Room.databaseBuilder(app, AppDatabase::class.java, "user_info").allowMainThreadQueries().build().userDao()
        settle { users.getUser()?.userEmail == "alice@example.com" } // stored by the portals tab from the server's user model
        activity.findViewById<View>(R.id.nav_settings).performClick()
        val settings = activity.tab<SettingsFragment>().requireView()
        settle { Screens.texts(settings).containsAll(listOf("Alice Customer", "alice@example.com")) }
    }

    @Test
    fun theNotificationsSwitchRegistersWithTheAddOnAndUnregisters() {
        prefs.edit().putString("TOKEN", "token-1").commit()
        val list = openSettings()
        val switch = row(list, 0).findViewById<SwitchMaterial>(R.id.s_switchButton)
        assertTrue(switch.isChecked)
        switch.performClick() // off
        switch.performClick() // on, while the licence is refused: the licence dialog, the switch back off
        assertEquals(app.getString(R.string.expiredLicense), dialog().view.findViewById<TextView>(R.id.md_text_message).text.toString())
        assertFalse(switch.isChecked)

        prefs.edit().putBoolean("isValidAddOn", true).commit() // what a passed licence check stores
        switch.performClick()
        // With the licence flag set, turning the switch on sends the stored token to the server
        // for the user and records the registration in the preferences.
        settle { server.data.pushTokens["alice"] == "token-1" && prefs.getBoolean("isRegisteredToPushNotification", false) }
        switch.performClick()
        settle { server.data.pushTokens["alice"] == null }
        // Turning the switch off goes through the logout call, which carries the user key, device
        // type and token.
        assertTrue(server.data.log.any { it.startsWith("POST /plugins/servlet/branded/mfjsdc/CustomerLogout?userKey=alice&deviceType=android&token=token-1") })
    }

    @Test
    fun changingTheLanguageStoresItAndRestartsThroughTheLauncherInIt() {
        val list = openSettings()
        click(list, 1, R.id.cl_mainViewArrow)
        val items = dialog().getRecyclerView()
        // The dialog's list is measured and laid out by hand at 600 by 2000 px so that its rows
        // get view holders. Position 8 must fall within that height.
        items.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        items.layout(0, 0, 600, 2000)
        val deutsch = items.findViewHolderForAdapterPosition(8)!!.itemView
        assertEquals(listOf("Deutsch"), Screens.texts(deutsch))
        deutsch.performClick()

        assertEquals("de", prefs.getString("selectedLanguage", null))
        assertTrue(activity.isFinishing)
        // The language change finishes the dashboard and starts the launcher. The launcher is then
        // built with that intent to follow the restart.
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(HandleRedirectionActivity::class.java.name, restart.component!!.className)
        val launcher = Robolectric.buildActivity(HandleRedirectionActivity::class.java, restart).setup().get()
        // The launcher's next intent is built as a dashboard, to check that it runs in the chosen
        // locale.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        assertEquals("de", dashboard.resources.configuration.locales[0].language)
    }

    @Test
    fun supportPoliciesAndLegalRowsOpenMailAndBrowser() {
        val list = openSettings()
        click(list, 2, R.id.cl_mainViewArrow)
        // The mail row starts a chooser, whose EXTRA_INTENT holds the actual send intent.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // The attachment is the app's log file.
        assertTrue(mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!.endsWith("/Logs/_logs.txt"))

        click(list, 3, R.id.cl_mainViewArrow)
        assertEquals(Uri.parse("https://www.vendor.example/policies/"), shadowOf(activity).nextStartedActivity.data)
        click(list, 4, R.id.cl_mainViewArrow)
        val legal = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, legal.action)
        assertEquals(Uri.parse("http://www.vendor.example/policies/#agreement"), legal.data)
    }

    @Test
    fun mediaAndCacheRowsShowTheirSizesAndEmptyThemAndTheVersionRowShowsTheVersion() {
        val media = File(Environment.getExternalStorageDirectory(), "${app.getString(R.string.app_name)}/Media/CommentsFiles/a.pdf")
        media.parentFile!!.mkdirs()
        // A 3 KB file under the app's media folder and a 2 MB file in the cache are written before
        // the tab opens, so the rows show sizes computed from them.
        media.writeBytes(ByteArray(3 * 1024))
        val cached = File(app.cacheDir, "c.bin").apply { writeBytes(ByteArray(2 * 1024 * 1024)) }
        val list = openSettings()

        val mediaRow = row(list, 5)
        // The size text has two spaces between the number and the unit, as the row formats it.
        assertEquals("3  KB", mediaRow.findViewById<TextView>(R.id.tv_textValue).text.toString())
        mediaRow.findViewById<View>(R.id.cl_mainViewText).performClick()
        assertFalse(media.exists())
        assertEquals("0  KB", mediaRow.findViewById<TextView>(R.id.tv_textValue).text.toString())

        val cacheRow = row(list, 6)
        assertTrue(cacheRow.findViewById<TextView>(R.id.tv_textValue).text.toString().endsWith(" MB"))
        cacheRow.findViewById<View>(R.id.cl_mainViewText).performClick()
        assertFalse(cached.exists())
        assertEquals("0  KB", cacheRow.findViewById<TextView>(R.id.tv_textValue).text.toString())

        assertEquals("1.1.8", row(list, 7).findViewById<TextView>(R.id.tv_textValue).text.toString())
    }

    @Test
    fun signingOutClearsTheSessionAndTheLauncherShowsTheUrlScreen() {
        // The test starts signed in with a registered push token and three unread messages, so
        // sign-out can be seen to clear each of them.
        prefs.edit().putString("TOKEN", "token-1").putBoolean("isRegisteredToPushNotification", true).putInt("unReadMessages", 3).commit()
        server.data.pushTokens["alice"] = "token-1"
        val list = openSettings()
        click(list, 8, R.id.cl_mainViewArrow)
        dialog().getActionButton(WhichButton.POSITIVE).performClick()

        assertFalse(prefs.getBoolean("isLoggedUser", true))
        assertEquals(0, prefs.getInt("unReadMessages", -1))
        // The user name and the server's token may be cleared after the click returns, hence the
        // wait; the authentication is checked after it.
        settle { (app as GlobalVariableClass).userName == null && server.data.pushTokens["alice"] == null }
        assertNull((app as GlobalVariableClass).userAuthentication)
        val restart = shadowOf(activity).nextStartedActivity
        val launcher = Robolectric.buildActivity(HandleRedirectionActivity::class.java, restart).setup().get()
        // With the login flag off, the launcher sends the restart to the URL screen.
        assertEquals(ValidateURLActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
    }
}

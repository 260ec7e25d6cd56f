/*
 * Robolectric tests that drive the app's entry screens against a local HTTP server, which
 * StandInServer starts again for every test. Each test builds an activity, types into its fields
 * and clicks its buttons. It then waits through Screens.waitFor for the next started intent, a
 * shown dialog, a toast or a line in the server's request log. Finally it checks what was stored
 * in the "myPreferences" shared preferences, in the Room "user_info" user row and in the
 * application's global fields. JUnit makes a new instance for each test, so every field below is
 * set up again and the server is stopped in the @After method.
 */
package app

import Utils.AppDatabase
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import androidx.room.Room
import mobile.infosysta.com.mobileforjiraservicedeskportal.DashboardActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import mobile.infosysta.com.mobileforjiraservicedeskportal.HandleRedirectionActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.LoginActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.ResetPasswordActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.SSOLoginWebView
import mobile.infosysta.com.mobileforjiraservicedeskportal.SignUpActivity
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
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** Start, server URL, login, SSO, reset password, sign up, log file (and no update prompt). */
@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest {
    /**
     * Screens.freshProcess runs as each instance is built, before any activity exists, so the
     * FileProvider and LocalBroadcastManager singletons start empty instead of holding an earlier
     * test's application.
     */
    private val server = StandInServer().start().also { Screens.freshProcess() }
    private val app = RuntimeEnvironment.getApplication() as GlobalVariableClass
    private val prefs = app.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
    /**
     * allowMainThreadQueries lets the assertions read the user row straight from the test thread
     * through getUser.
     */
    private val users = Room.databaseBuilder(app, AppDatabase::class.java, "user_info").allowMainThreadQueries().build().userDao()

    @After
    fun stop() = server.stop()

    /**
     * setup() takes the activity through create, start and resume, so anything its views need is
     * ready before the test types or clicks.
     */
    private fun urlScreen() = Robolectric.buildActivity(ValidateURLActivity::class.java,
            Intent(app, ValidateURLActivity::class.java)).setup().get()

    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java,
            Intent(app, LoginActivity::class.java).putExtra("baseUrl", server.url)).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * performClick returns false when the view has no click listener, so check fails the test
     * right there instead of later in a wait.
     */
    private fun Activity.click(id: Int) = check(findViewById<View>(id).performClick())

    /** The next screen started, past the storage-permission request every entry screen makes. */
    private fun Activity.started(): Intent? = generateSequence { shadowOf(this).nextStartedActivity }
            .firstOrNull { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }

    /** Waits until the screen starts another one and gives that intent. */
    private fun Activity.nextScreen(timeoutSeconds: Long = 10): Intent {
        // next is set inside the lambda. waitFor throws on timeout, so once it returns next is
        // non-null and the !! below cannot fail.
        var next: Intent? = null
        Screens.waitFor(timeoutSeconds) { next = started(); next != null }
        return next!!
    }

    /**
     * Only the most recent dialog is read; no dialog, a dismissed one, or one without the string
     * all give false. Its whole decor view is searched through Screens.texts.
     */
    private fun dialogShows(message: Int): Boolean = ShadowDialog.getLatestDialog()?.let { d: Dialog ->
        d.isShowing && Screens.texts(d.window!!.decorView).contains(app.getString(message))
    } ?: false

    @Test
    fun launcherTakesALoggedInUserToTheDashboard() {
        // Session.logIn supplies the cookie that is expected back. clearGlobalUser runs first, so
        // the checks of app.baseUrl and userAuthentication below show values the launcher set.
        val cookie = Session.logIn(server).authentication.second
        app.clearGlobalUser()
        val launcher = Robolectric.buildActivity(HandleRedirectionActivity::class.java,
                Intent(app, HandleRedirectionActivity::class.java).putExtra("issueKey", "IT-1")).setup().get()
        // This is read with no wait and no permission filter, so the redirect must already have
        // been started during setup().
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component?.className)
        assertEquals("IT-1", next.getStringExtra("issueKey"))
        assertEquals(server.url, app.baseUrl)
        assertEquals(cookie, app.userAuthentication.second)
    }

    @Test
    fun theServerUrlOpensTheLoginScreen() {
        val screen = urlScreen()
        assertNull(ShadowDialog.getLatestDialog()) // no store here: no update prompt
        // Typed without a scheme and with a portal path: https is tried first, then http. The https
        // try may last until the client's 15 s read timeout where the plain-http port keeps it open.
        screen.type(R.id.ced_baseUrlEditText, server.url.removePrefix("http://") + "/servicedesk/customer/portals/")
        screen.click(R.id.b_validateUrl)
        // A 30 s limit, because the https try described above can take up to 15 s before http is
        // tried.
        val next = screen.nextScreen(30)
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertEquals(server.url, next.getStringExtra("baseUrl"))
        assertEquals(server.url, prefs.getString("baseUrl", null))
        assertEquals("5.4.0", prefs.getString("jiraVersion", null))
    }

    @Test
    fun aMissingOrUnreachableUrlIsRefused() {
        val screen = urlScreen()
        screen.click(R.id.b_validateUrl)
        assertTrue(dialogShows(R.string.enterURL))
        ShadowDialog.getLatestDialog().dismiss()

        // A loopback address on port 1, where the test expects nothing to answer, so the check
        // must end in the invalid-URL dialog.
        screen.type(R.id.ced_baseUrlEditText, "127.0.0.1:1")
        screen.click(R.id.b_validateUrl)
        Screens.waitFor(30) { dialogShows(R.string.invalidBaseUrl) }
        // The refusal started no screen, or only the permission request, which started() skips.
        assertNull(screen.started())
    }

    @Test
    fun theRightPasswordLogsInAndOpensTheDashboard() {
        val login = loginScreen()
        login.type(R.id.tiet_userNameEditText, "alice")
        login.type(R.id.tiet_passwordEditText, StandInServer.PASSWORD)
        login.click(R.id.b_login)
        assertEquals(DashboardActivity::class.java.name, login.nextScreen().component?.className)
        // The session cookie the login answer set is kept, is a live session, and went into the user row.
        val cookie = prefs.getString("headerCookies", "")!!
        // The session id is the hex value of JSESSIONID in the stored cookie header;
        // server.data.sessions maps each live id to its user name.
        val session = Regex("JSESSIONID=([0-9A-F]+)").find(cookie)!!.groupValues[1]
        assertEquals("alice", server.data.sessions[session])
        assertTrue(prefs.getBoolean("isLoggedUser", false))
        // The user row is written in the background after the dashboard starts, so its presence is
        // waited for before it is read.
        Screens.waitFor { users.getUser() != null }
        assertEquals("alice", users.getUser()!!.userName)
        assertEquals(cookie, users.getUser()!!.authentication.second)
        assertEquals(server.url, app.baseUrl)
        // The add-on licence check follows the login (the stand-in refuses it).
        Screens.waitFor { server.data.log.any { it.startsWith("GET /plugins/servlet/branded/mfjsdc/license") } }
    }

    @Test
    fun emptyFieldsOrAWrongPasswordDoNotLogIn() {
        val login = loginScreen()
        login.click(R.id.b_login)
        assertTrue(dialogShows(R.string.enterUserNamePassword))

        login.type(R.id.tiet_userNameEditText, "alice")
        login.type(R.id.tiet_passwordEditText, "wrong")
        login.click(R.id.b_login)
        // This waits until the login POST reached the server and the progress indicator is hidden
        // again, so the failed answer has been handled before the test checks that nothing
        // started.
        Screens.waitFor { server.data.log.any { it.startsWith("POST /jsd-login/") } && login.findViewById<View>(R.id.pb_indicator).visibility == View.GONE }
        assertNull(login.started())
        assertFalse(prefs.getBoolean("isLoggedUser", false))
        assertTrue(server.data.sessions.isEmpty())
    }

    @Test
    fun theSsoPageWithASessionCookieLogsIn() {
        val start = "${server.url}/servicedesk/customer/user/login?destination=portals"
        val sso = Robolectric.buildActivity(SSOLoginWebView::class.java,
                Intent(app, SSOLoginWebView::class.java).putExtra("instanceURL", start)).setup().get()
        // The user signed in inside the web view: the server's cookies are there and the portals page finished.
        val portals = "${server.url}/servicedesk/customer/portals"
        val cookie = server.sessionCookie()
        // The cookies are put on the portals URL that onPageFinished reports, where the activity
        // reads them when it takes the session.
        CookieManager.getInstance().setCookie(portals, cookie)
        CookieManager.getInstance().setCookie(portals, "atlassian.xsrf.token=T1")
        val web = sso.findViewById<WebView>(R.id.wv_SSOWebView)
        // Robolectric's WebView loads no pages, so the page-finished callback is called by hand on
        // the client the activity installed.
        shadowOf(web).webViewClient.onPageFinished(web, portals)
        assertEquals(DashboardActivity::class.java.name, sso.nextScreen().component?.className)
        assertTrue(prefs.getBoolean("isLoggedUser", false))
        assertEquals(server.url, prefs.getString("baseUrl", null))
        assertEquals("alice", users.getUser()!!.userName)
        // contains, not equals, because the stored authentication may also carry the xsrf cookie
        // set above.
        assertTrue(users.getUser()!!.authentication.second.contains(cookie))
        assertEquals(server.url, app.baseUrl)
    }

    @Test
    fun resetPasswordFromTheLoginScreen() {
        val login = loginScreen()
        // The recover-password link is not shown at once; the test waits until the screen makes it
        // visible.
        Screens.waitFor { login.findViewById<View>(R.id.tv_recoverPassword).visibility == View.VISIBLE }
        login.type(R.id.tiet_userNameEditText, "alice")
        login.click(R.id.tv_recoverPassword)
        // Robolectric records started intents but does not start them, so the reset screen is
        // built from the intent the login screen sent, keeping its extras.
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, login.nextScreen()).setup().get()
        reset.click(R.id.b_recoverPassword)
        Screens.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.resetPasswordConfirmationMessage), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("alice"), server.data.passwordResets)
    }

    @Test
    fun signUpCreatesTheCustomerAndLogsIn() {
        // Begun behind the licence check: its stored pass, and the push token this device got.
        prefs.edit().putLong("checkLicenseTimer", System.currentTimeMillis()).putString("TOKEN", "token-1").commit()
        val login = loginScreen()
        Screens.waitFor { login.findViewById<View>(R.id.tv_signUp).visibility == View.VISIBLE }
        login.click(R.id.tv_signUp)
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java, login.nextScreen()).setup().get()
        signUp.type(R.id.tiet_fullNameEditText, "Nina New")
        signUp.type(R.id.tiet_emailEditText, "nina@example.com")
        signUp.type(R.id.tiet_passwordEditText, "nina-pw")
        signUp.click(R.id.b_signUp)
        assertEquals(DashboardActivity::class.java.name, signUp.nextScreen().component?.className)
        // The server's user store is keyed by the email address the test entered, so finding it
        // under that key shows the sign-up used the email as the user name.
        assertEquals("Nina New", server.data.user("nina@example.com")!!.displayName)
        Screens.waitFor { users.getUser() != null }
        assertEquals("nina@example.com", users.getUser()!!.userName)
        // The push registration follows the login, with the stored token.
        Screens.waitFor { server.data.pushTokens[server.data.user("nina@example.com")!!.key] == "token-1" }
    }

    @Test
    fun theLogFileGoesToTheMailIntent() {
        val screen = urlScreen()
        screen.click(R.id.tv_sendLogFile)
        // No wait is needed: the chooser is started during the click itself, and started() skips
        // the permission request.
        val chooser = screen.started()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("support@company.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        val log = mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The log goes out as a content URI from FileProvider, not as a file path; the authority
        // and the file path at its end are both checked.
        assertEquals("com.infosysta.mobile.mfjsdp.autohall.provider", log.authority)
        assertTrue(log.path!!.endsWith("/Logs/_logs.txt"))
        assertTrue(dialogShows(R.string.nomailservice)) // no mail app on this host
    }
}

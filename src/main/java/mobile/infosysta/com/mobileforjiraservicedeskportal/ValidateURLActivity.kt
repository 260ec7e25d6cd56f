/*
 * Validates a Jira Service Desk base URL the user types, then hands off to the login screen or to
 * an SSO web view. A tap on the validate button cleans the URL, sends a GET to its service desk
 * info endpoint, and on success stores the version and final URL in shared preferences before
 * starting LoginActivity. On a first failure it retries once over http, and on a second failure it
 * shows an error dialog. The isProtocolFailed flag ties the two attempts together. On each resume
 * it also checks Play Store updates and may offer a flexible update, at most once per 24 hours.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.DrawableClickListener
import Utils.LogFileClass
import Utils.UtilsClass
import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.android.synthetic.main.activity_validate_url.*
import org.json.JSONObject
import java.util.Locale

class ValidateURLActivity : AppCompatActivity() {
    /**
     * Records whether the single http fallback retry has been used for the current validation, so
     * a failure after that retry ends in an error dialog instead of another retry.
     */
    private var isProtocolFailed = false
    private lateinit var logFile: LogFileClass
    private var appUpdateManager: AppUpdateManager? = null
    private var updateListener: InstallStateUpdatedListener? = null
    /**
     * Read from the launching intent and passed unchanged to the SSO and login screens; either can
     * be null when the extra is absent.
     */
    private var issueKey: String? = ""
    private var portalId: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_url)
        issueKey = intent.getStringExtra("issueKey")
        portalId = intent.getStringExtra("portalId")
        logFile = LogFileClass(this)
        // Turns off the translucent status bar and, on Lollipop and later, paints the bar with the
        // primary color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
        } // End if
        initViews()
        handleDefaultLoginMethod()
        UtilsClass.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    } // End onCreate method

    private fun initViews() {
        // Puts the help icon on the right edge of the URL field; the drawable click listener below
        // reacts to taps on that edge.
        ced_baseUrlEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.help, 0)
        b_validateUrl.setOnClickListener {
            // Disables both login paths while a request is in flight, so repeated taps cannot
            // start parallel validations; hideProgressBar turns them back on, including on the
            // empty-input path through showBaseURLErrorDialog.
            b_validateUrl.isEnabled = false
            mp_validateUrl.isEnabled = false
            b_ssoLogin.isEnabled = false
            mp_ssoLogin.isEnabled = false
            if (ced_baseUrlEditText.text.toString().isNotEmpty()) {
                val imm = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
                // Resets the flag so every fresh validation gets exactly one fallback retry.
                isProtocolFailed = false
                checkURL()
            } // End if
            else showBaseURLErrorDialog()
        } // End b_validateUrl event
        b_ssoLogin.setOnClickListener {
            var baseURL = ced_baseUrlEditText.text.toString()
            if (baseURL.isNotEmpty()) {
                val imm = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
                // A URL that already has the customer portal path is opened as typed; otherwise
                // the portal login path with a portals destination is appended to the raw input.
                if (baseURL.indexOf("/servicedesk/customer") != -1)
                    ssoLoginWebView(baseURL)
                else
                    ssoLoginWebView("$baseURL/servicedesk/customer/user/login?destination=portals")
            } // End if
            else showBaseURLErrorDialog()
        } // End b_ssoLogin event
        // Hide keyboard on editor action
        ced_baseUrlEditText.setOnEditorActionListener { v, actionId, event ->
            val imm = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            // Returning false lets the default editor action handling run after the keyboard is
            // hidden.
            false
        } // End ced_baseUrlEditText event
        ced_baseUrlEditText.setDrawableClickListener(object: DrawableClickListener {
            override fun onClick(target: DrawableClickListener.DrawablePosition) {
                if (target == DrawableClickListener.DrawablePosition.RIGHT) {
                    // Opens the login help page in the in-app web view, titled with the howToLogin
                    // string.
                    val webViewIntent = Intent(this@ValidateURLActivity, BasicWebViewActivity::class.java)
                    webViewIntent.putExtra("title", getString(R.string.howToLogin))
                    webViewIntent.putExtra("url", "https://wiki.example/x/gN4T")
                    startActivity(webViewIntent)
                } // End if
            } // End onClick method
        })
        // Restore the saved base url when no instance url is built in
        if ("https://customer.example".isEmpty()) {
            val sharedPreferences = this.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
            val defaultValue = ""
            val baseURL = sharedPreferences.getString("baseUrl", defaultValue)
            if (baseURL!!.isNotEmpty())
                ced_baseUrlEditText.setText(baseURL)
        } // End if
        // Send log file
        tv_sendLogFile.setOnClickListener {
            val logFile = LogFileClass(this)
            // Builds a separate log instance and mails the log with a subject stamped by the
            // current epoch milliseconds.
            logFile.sendEmail(subject = getString(R.string.app_name) + ": Log-" + System.currentTimeMillis(), userInfoModel = null)
        }
    } // End initViews method
    private fun handleDefaultLoginMethod() {
        logFile.info("default login method = basic")
        // Compares fixed strings: because the method is "basic", the SSO button is hidden and only
        // URL validation stays visible.
        if ("basic" == "sso")
            mp_validateUrl.visibility = View.GONE
        else if ("basic" == "basic")
            mp_ssoLogin.visibility = View.GONE
    } // End handleDefaultLoginMethod method
    override fun onResume() {
        super.onResume()
        // Check play store updates
        appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        // Listen for update install state changes
        updateListener = InstallStateUpdatedListener { state ->
            if (state.installStatus() == InstallStatus.DOWNLOADED)
                // Once the download finishes, a snackbar offers to complete the install using this
                // manager and listener.
                UtilsClass.popupSnackBarForCompleteUpdate(this, sv_loginScrollView, appUpdateManager!!, updateListener!!)
            else if (state.installStatus() == InstallStatus.INSTALLED) {
                // Stops listening once the update is installed.
                if (appUpdateManager != null) appUpdateManager!!.unregisterListener(updateListener!!)
            } // End else if
        } // End InstallStateUpdatedListener
        if (appUpdateInfoTask != null) {
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                // Show update dialog at most once every 24 hours
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) &&
                        (getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getLong("UpdateDialogShow", 0L) == 0L ||
                                System.currentTimeMillis() - getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getLong("UpdateDialogShow", 0L) >= 24 * 60 * 60 * 1000)) {
                    appUpdateManager?.registerListener(updateListener!!)
                    // Starts the flexible update flow with request code 2, then stores the current
                    // time so the 24-hour window starts from this offer.
                    appUpdateManager?.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 2)
                    val sharedPref = getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
                    val editor = sharedPref .edit()
                    editor.putLong("UpdateDialogShow", System.currentTimeMillis())
                    editor.apply()
                } // End if
                // Check if there is a complete update on resume
                else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    // Covers an update that finished downloading while the activity was away: the
                    // user is asked to complete it, and the listener is then removed.
                    UtilsClass.popupSnackBarForCompleteUpdate(this, sv_loginScrollView, appUpdateManager!!, updateListener!!)
                    // Unregister after finish installation
                    if (appUpdateManager != null) appUpdateManager!!.unregisterListener(updateListener!!)
                } // End else if
                else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADING) {
                    val utilsClass = UtilsClass()
                    // Shows download progress as a notification using the bytes downloaded so far
                    // and the total size.
                    utilsClass.notificationProgressBarBuilder(this, appUpdateInfo.bytesDownloaded(), appUpdateInfo.totalBytesToDownload())
                } // End else if
            } // End success
        } // End if
    } // End onResume method

    private fun showBaseURLErrorDialog() {
        // Runs on the main thread because it touches views and can be reached from network
        // callbacks.
        this.runOnUiThread {
            hideProgressBar()
            val dialog = MaterialDialog(this)
            dialog.cornerRadius(10f)
            dialog.title(R.string.alert)
            dialog.message(R.string.enterURL)
            dialog.positiveButton(R.string.ok)
            dialog.show()
        } // End runOnUiThread
    } // End showBaseURLErrorDialog method

    private fun ssoLoginWebView(url: String) {
        this.runOnUiThread {
            hideProgressBar()
            val intent = Intent(this, SSOLoginWebView::class.java)
            // The intent gets the cleaned URL, while the caller decides on the portal path.
            intent.putExtra("instanceURL", cleanSsoURL(url))
            intent.putExtra("issueKey", issueKey)
            intent.putExtra("portalId", portalId)
            startActivity(intent)
        }
    } // End ssoLoginWebView method
    private fun cleanSsoURL(baseUrl: String): String {
        // Trims the input and strips every trailing slash, so "Site/portal//" becomes
        // "Site/portal".
        var actualUrl = baseUrl.trim().replace("/\\s/gi", "")
        while (actualUrl.isNotEmpty() && actualUrl.last() == '/')
            actualUrl = actualUrl.substring(0, actualUrl.length - 1)
        // Only atlassian.net hosts are forced to https, and the result is lowercased, path
        // included. Unlike cleanURL, the path is kept and no scheme is added.
        if (actualUrl.indexOf("atlassian.net") != -1)
            actualUrl = actualUrl.replace("http://", "https://")
        return actualUrl.lowercase(Locale.ROOT)
    } // End cleanSsoURL method

    private fun hideProgressBar() { // Hide progress bar
        // Undoes the in-flight state set by the validate button; callers wrap it in runOnUiThread.
        pb_indicator.visibility = View.GONE
        b_validateUrl.isEnabled = true
        mp_validateUrl.isEnabled = true
        b_ssoLogin.isEnabled = true
        mp_ssoLogin.isEnabled = true
    } // End hideProgressBar method

    /**
     * An empty newUrl means "read and clean the text field"; the fallback retry passes an already
     * cleaned URL so it is used as given.
     */
    private fun checkURL(newUrl: String = "") {
        runOnUiThread {
            pb_indicator.visibility = View.VISIBLE
        } // End runOnUiThread
        var baseURL = if (newUrl.isEmpty()) {
            cleanURL(ced_baseUrlEditText.text.toString())
        } // End if
        else newUrl
        logFile.info("validating URL $baseURL")
        val utilsClass = UtilsClass()
        // Issues a GET with no extra headers to the info endpoint under the base URL; reaching it
        // and parsing a JSON object counts as a valid instance.
        utilsClass.doPromise(this, emptyMap<String, String>(), "ValidateUrlActivity", "$baseURL/rest/servicedeskapi/info", "GET")
            .success { response -> //callback
                try { // Start Try block
                    logFile.info("URL valid")
                    val result = response as JSONObject
                    // retrieve scheme information
                    if (result.has("_links")) {
                        val links = result.optJSONObject("_links")
                        if (links!!.has("self")) {
                            val httpScheme = Uri.parse(baseURL).scheme
                            val links = result.optJSONObject("_links")
                            val loadedScheme: String = Uri.parse(links?.optString("self")).scheme!!
                            baseURL = baseURL.replace(httpScheme!!, loadedScheme)
                        }
                    }
                    val sharedPref = getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
                    val editor = sharedPref.edit()
                    // getString throws if "version" is missing, which sends control to the catch
                    // block and the invalid URL dialog.
                    editor.putString("jiraVersion", result.getString("version"))
                    // The saved base URL is the scheme-adjusted one, which is also written back
                    // into the field and passed to LoginActivity.
                    editor.putString("baseUrl", baseURL)
                    editor.apply()
                    runOnUiThread {
                        ced_baseUrlEditText.setText(baseURL)
                        hideProgressBar()
                        val intent = Intent(this, LoginActivity::class.java)
                        intent.putExtra("issueKey", issueKey)
                        intent.putExtra("portalId", portalId)
                        intent.putExtra("baseUrl", baseURL)
                        startActivity(intent)
                    } // End runOnUiThread
                } // End Try block
                catch (e: Exception) { // catch block
                    // Any failure while handling the response, such as a non-object body or
                    // missing keys, is logged and shown as an invalid base URL.
                    UtilsClass.writeLogs(applicationContext, "", "checkURL", null, false, null, e)
                    logFile.error("======> checkURL Exception")
                    logFile.exception(e)
                    logFile.error("======> checkURL Exception")
                    this.runOnUiThread {
                        hideProgressBar()
                        val dialog = MaterialDialog(this)
                        dialog.cornerRadius(10f)
                        dialog.title(R.string.alert)
                        dialog.message(R.string.invalidBaseUrl)
                        dialog.positiveButton(R.string.ok)
                        dialog.show()
                    } // End runOnUiThread
                } // End catch block
            } // End .success
            .fail { response -> //errCallback
                if (!isProtocolFailed) {
                    logFile.info("http protocol failed trying https")
                    // The flag is set before the retry, so a failure of the retried call takes the
                    // else branch.
                    isProtocolFailed = true
                    // Retries once with https swapped for http; a URL that already uses http is
                    // retried unchanged.
                    checkURL(baseURL.replace("https://", "http://"))
                } // End if
                else {
                    // Cleared so the next validation starts with its retry available again.
                    isProtocolFailed = false
                    logFile.error("invalid url ${response.responseMessage}")
                    runOnUiThread {
                        hideProgressBar()
                        val dialog = MaterialDialog(this)
                        dialog.cornerRadius(10f)
                        dialog.title(R.string.alert)
                        dialog.message(R.string.invalidBaseUrl)
                        dialog.positiveButton(R.string.ok)
                        dialog.show()
                    } // End runOnUiThread
                } // End else block
            } // End .fail
    } // End checkURL method
    private fun cleanURL(baseUrl: String): String {
        // Trims the input and drops all trailing slashes before the other steps.
        var actualUrl = baseUrl.trim().replace("/\\s/gi", "")
        while (actualUrl.isNotEmpty() && actualUrl.last() == '/')
            actualUrl = actualUrl.substring(0, actualUrl.length - 1)
        if (actualUrl.indexOf("/servicedesk/customer") != -1)
            actualUrl = actualUrl.split("/servicedesk/customer")[0]
        if (actualUrl.indexOf("http") == -1)
            // Defaults to https when no scheme is present.
            actualUrl = "https://$actualUrl"
        if (actualUrl.indexOf("atlassian.net") != -1)
            // atlassian.net hosts are always moved to https; the whole URL is then lowercased in
            // the root locale.
            actualUrl = actualUrl.replace("http://", "https://")
        return actualUrl.lowercase(Locale.ROOT)
    } // End cleanURL method
}

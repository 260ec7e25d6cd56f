/*
 * Login screen for a service desk portal, opened with issueKey, portalId and baseUrl extras that
 * it passes on to whichever screen comes next. When the base URL contains ".atlassian.net" it uses
 * a two-step flow: the email is first POSTed to a check endpoint, whose answer either opens an SSO
 * web view or reveals the password field. Otherwise the username and password go straight to
 * doLogin. A successful login opens the dashboard and clears the task. Each resume also asks
 * Play's update manager about a flexible update, prompting at most once a day, and a models
 * request decides whether the sign-up and reset links appear.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.DrawableClickListener
import Utils.LogFileClass
import Utils.UtilsClass
import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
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
import java.util.Locale
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONArray
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    lateinit var inputMethodManager: InputMethodManager
    lateinit var logFile: LogFileClass
    /**
     * Overwritten in onCreate by getStringExtra, so these can end up null rather than the empty
     * default; they are only forwarded as extras or embedded in URLs.
     */
    var issueKey: String? = ""
    var portalId: String? = ""
    var baseUrl: String? = ""
    /**
     * Decided once in onCreate from the base URL; it selects the email-first path in
     * authenticateUser, the username Done action and the text watcher.
     */
    private var isCloud: Boolean = false
    private var isSignUpSupported = false

    /**
     * Both are rebuilt on every onResume; the listener is registered only when an update flow is
     * started and unregistered once the update is downloaded or installed.
     */
    private var appUpdateManager: AppUpdateManager? = null
    private var updateListener: InstallStateUpdatedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        logFile = LogFileClass(this@LoginActivity)

        // The field starts masked, so the right-hand drawable offers "show"; the drawable click
        // listener below swaps icon and input type together.
        this@LoginActivity.tiet_passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_password, 0)
        inputMethodManager = this@LoginActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        issueKey = intent.getStringExtra("issueKey")
        portalId = intent.getStringExtra("portalId")
        baseUrl = intent.getStringExtra("baseUrl")

        this@LoginActivity.tiet_userNameEditText.requestFocus()

        baseUrl?.let {
            if (it.indexOf(".atlassian.net") != -1) {
                isCloud = true
                this@LoginActivity.b_login.setText(R.string.next)
                this@LoginActivity.tiet_userNameEditText.hint = getString(R.string.email).toUpperCase(Locale.ROOT)
                this@LoginActivity.til_password.visibility = View.GONE
            }
        }

        this.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            this.window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
        }

        // The button and mp_login act identically: hide the keyboard from whichever view has
        // focus, then run the same login dispatch.
        this@LoginActivity.b_login.setOnClickListener {
            inputMethodManager.hideSoftInputFromWindow(this@LoginActivity.currentFocus?.windowToken, 0)
            authenticateUser()
        }

        this@LoginActivity.mp_login.setOnClickListener {
            inputMethodManager.hideSoftInputFromWindow(this@LoginActivity.currentFocus?.windowToken, 0)
            authenticateUser()
        }

        // Done on the password keyboard submits directly, without hiding the keyboard first; other
        // actions return false so the default handling still applies.
        this@LoginActivity.tiet_passwordEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                authenticateUser()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // Only a tap on the right drawable toggles. The check is an exact inputType match, so any
        // other combination falls to the else branch and becomes masked again.
        this@LoginActivity.tiet_passwordEditText.setDrawableClickListener(object : DrawableClickListener {
            override fun onClick(target: DrawableClickListener.DrawablePosition) {
                if (target == DrawableClickListener.DrawablePosition.RIGHT) {
                    if (this@LoginActivity.tiet_passwordEditText.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        this@LoginActivity.tiet_passwordEditText.inputType = InputType.TYPE_CLASS_TEXT
                        this@LoginActivity.tiet_passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hide_password, 0)
                    } else {
                        this@LoginActivity.tiet_passwordEditText.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        this@LoginActivity.tiet_passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_password, 0)
                    }
                }
            }
        })

        // Done on the username field is consumed only in cloud mode while the password field is
        // still hidden, i.e. during the email step; once the field shows, the default handling
        // runs.
        this@LoginActivity.tiet_userNameEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE && isCloud) {
                if (this@LoginActivity.til_password.visibility == View.GONE) {
                    validateEmail()
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }

        // Editing the email after a check hides and clears the password field again, so the next
        // submit sees an empty password and repeats the email check.
        if (isCloud)
            this@LoginActivity.tiet_userNameEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    this@LoginActivity.til_password.visibility = View.GONE
                    this@LoginActivity.tiet_passwordEditText.setText("")
                }
            })

        // Runs once per creation and dereferences baseUrl with !!, so the activity expects that
        // extra to be present.
        checkForSignUpIfAvailable()

        UtilsClass.requestPermissions(this@LoginActivity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))

    }

    override fun onResume() {
        super.onResume()

        /*
                Check whether an update is available
            */
        appUpdateManager = AppUpdateManagerFactory.create(this)
        // DOWNLOADED asks the user through a snackbar to complete the update; INSTALLED just
        // unregisters this listener.
        updateListener =
            InstallStateUpdatedListener { installState ->
                if (installState.installStatus() == InstallStatus.DOWNLOADED)

                    UtilsClass.popupSnackBarForCompleteUpdate(this, this@LoginActivity.sv_loginScrollView, appUpdateManager!!, updateListener!!)
                else if (installState.installStatus() == InstallStatus.INSTALLED) {
                    if (appUpdateManager != null) {
                        appUpdateManager!!.unregisterListener(updateListener!!)
                    }


                }
            }

        // The update info arrives asynchronously, so every branch below runs after onResume has
        // returned.
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->

            val sharedpreferences = this.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
            // Zero means the prompt has never been shown. Example: last shown at T and now T plus
            // 23 hours gives a gap under 86,400,000 ms, so no prompt, and the download-state
            // branches are checked instead.
            val updateDialogShow = sharedpreferences.getLong("UpdateDialogShow", 0)

            // The update dialog is shown at most once a day
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                && (updateDialogShow == 0L || ((System.currentTimeMillis() - updateDialogShow) >= 24 * 60 * 60 * 1000))
            )
            // Request the update.
            {
                if (appUpdateManager != null) {
                    appUpdateManager!!.registerListener(updateListener!!)
                }

                // Request code 2 is what a result handler would use to recognise this update flow.
                appUpdateManager?.startUpdateFlowForResult(
                    // Pass the info that is returned by 'getAppUpdateInfo()'.
                    appUpdateInfo,
                    // Or 'AppUpdateType.IMMEDIATE' for immediate updates.
                    AppUpdateType.FLEXIBLE,
                    // The current activity making the update request.
                    this,
                    // Include a request code to later monitor this update request.
                    2
                )
                // The timestamp is stored as soon as the flow is started, whatever the user then
                // chooses, which is what limits the prompt to once a day.
                val editor = sharedpreferences?.edit()
                editor?.putLong("UpdateDialogShow", System.currentTimeMillis())
                editor?.apply()

            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // After the update is downloaded, show a notification
                // and request user confirmation to restart the app.

                UtilsClass.popupSnackBarForCompleteUpdate(this, this@LoginActivity.sv_loginScrollView, appUpdateManager!!, updateListener!!)
                // The download is already finished here, so the listener is not needed after the
                // snackbar is shown.
                if (appUpdateManager != null) {
                    appUpdateManager!!.unregisterListener(updateListener!!)
                }

            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADING) {

                // While the update is downloading, show a progress notification.

                val utilsClass = UtilsClass()
                // Byte counts come straight from the update info, so the notification shows
                // progress as of this resume only.
                utilsClass.notificationProgressBarBuilder(this, appUpdateInfo.bytesDownloaded(), appUpdateInfo.totalBytesToDownload())
            }

        }

    }

    /**
     * First step of the cloud login: asks the portal whether the email should go to Atlassian
     * account SSO or to the portal's own password login.
     */
    private fun validateEmail() {
        var loginId = this@LoginActivity.tiet_userNameEditText.text.toString()

        logFile.info("Validating email $loginId")

        // Only a completely empty field is refused here; whitespace-only text passes and is sent
        // as an empty email once spaces are stripped.
        if (!loginId.isEmpty()) {

            runOnUiThread {
                this@LoginActivity.pb_indicator.visibility = View.VISIBLE
            }

            val utilsClass = UtilsClass()
            val defaultHeaders = mapOf("Content-Type" to "application/json")
            val url = "$baseUrl/rest/servicedesk/customer-management/1/twosteplogin/check"

            (utilsClass.doPromise(this@LoginActivity, defaultHeaders,
                    "LoginActivity", url, "POST", null, null, null, null, JSONObject().put("email", loginId.trim().toString().replace(" ", "")).toString())
                    .success { result ->

                        try {

                            // The local format check runs only after the server has answered, so
                            // an invalid address still makes the request before the dialog
                            // appears.
                            val isValid = UtilsClass.isValidEmail(loginId.trim().toString().replace(" ", ""))
                            if (isValid) {
                                logFile.info("Email is Valid")
                                val response = result as JSONObject
                                // A missing or false redirectToAA falls through to showing the
                                // password field; true opens the SSO web view.
                                if (response.optBoolean("redirectToAA", false)) {
                                    this@LoginActivity.currentFocus?.let {
                                        inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)

                                    }
                                    // The SSO URL embeds the base URL and the cleaned email. This
                                    // activity stays in the back stack because it is not finished.
                                    val intent = Intent(this, SSOLoginWebView::class.java)
                                    intent.putExtra("instanceURL", "https://id.atlassian.com/login?application=ondemand&continue=$baseUrl/servicedesk/customer/portals&email=${loginId.trim().toString().replace(" ", "")}&tenant=$baseUrl")
                                    intent.putExtra("issueKey", issueKey)
                                    intent.putExtra("portalId", portalId)
                                    startActivity(intent)

                                } else {

                                    runOnUiThread {
                                        this@LoginActivity.b_login.setText(R.string.login)
                                        this@LoginActivity.til_password.visibility = View.VISIBLE
                                        this@LoginActivity.til_password.requestFocus()
                                    }

                                }
                            } else {
                                logFile.error("Email is not Valid")
                                runOnUiThread {
                                    val builder = MaterialDialog(this@LoginActivity)
                                    builder.cornerRadius(10F)
                                    builder.title(R.string.alert)
                                    builder.message(R.string.enterValidEmail)
                                    builder.positiveButton(R.string.ok)
                                    builder.show()
                                }
                            }

                            // Reached after either branch; the catch and fail handlers below hide
                            // the indicator too, so it is cleared on every outcome.
                            runOnUiThread {
                                hideProgressBar()
                            }

                        } catch (exception: Exception) {
                            UtilsClass.writeLogs(applicationContext, "",
                                    "validateEmail", null, false, null, exception)

                            runOnUiThread {
                                hideProgressBar()
                            }
                        }
                    }.fail {

                        // A failed request only hides the indicator; no message is shown from this
                        // method.
                        runOnUiThread {
                            hideProgressBar()
                        }

                    })

        } else {

            val builder = MaterialDialog(this)
            builder.cornerRadius(10F)
            builder.title(R.string.alert)
            builder.message(R.string.enterEmail)
            builder.positiveButton(R.string.ok)
            builder.show()

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        this@LoginActivity.b_login.removeCallbacks { }
        this@LoginActivity.tiet_passwordEditText.removeCallbacks { }
        this@LoginActivity.tiet_userNameEditText.removeCallbacks { }
    }

    /**
     * Touches the view directly, so background callers wrap it in runOnUiThread.
     */
    internal fun hideProgressBar() {
        this@LoginActivity.pb_indicator.visibility = View.GONE
    }

    /*
	 * User Login authentication happens here
	 * */
    private fun authenticateUser() {
        // In cloud mode an empty password means the email step has not been passed yet; a filled
        // one means the field was revealed and a full login can run.
        if (isCloud) {
            if (tiet_passwordEditText.text.toString().isEmpty())
                validateEmail()
            else
                authenticateUserName()
        } else {
            authenticateUserName()
        }
    }

    private fun authenticateUserName() {
        var userName = this@LoginActivity.tiet_userNameEditText.text.toString()

        /*
			Checking UserName or Password is Empty or not
		*/

        logFile.info("Authenticating user")

        // The password is checked and sent exactly as typed, while the username is trimmed and
        // stripped of inner spaces, e.g. " jo hn " becomes "john".
        if (!tiet_passwordEditText.text.toString().isEmpty() && !userName.trim().toString().replace(" ", "").isEmpty()) {

            this@LoginActivity.pb_indicator.visibility = View.VISIBLE

            val utilsClass = UtilsClass()
            // Of the four callbacks, the first handles success, the third receives the failure
            // response for failToLogin, and the other two only hide the indicator.
            utilsClass.doLogin(this, "LoginActivity-login", baseUrl!!, userName.trim().toString().replace(" ", ""),
                tiet_passwordEditText.text.toString(),
                {
                    logFile.info("User is authenticated")
                    logFile.info("issueKey is $issueKey")
                    logFile.info("portalId is $portalId")

                    runOnUiThread {
                        hideProgressBar()
                    }

                    val intent = Intent(this, DashboardActivity::class.java)
                    intent.putExtra("issueKey", issueKey)
                    intent.putExtra("portalId", portalId)
                    startActivity(intent)
                    // Clears this screen and every activity below it in the task, so Back from the
                    // dashboard cannot return to login.
                    finishAffinity()
                },
                {
                    runOnUiThread {
                        hideProgressBar()
                    }
                },
                { response ->
                    (run {

                        runOnUiThread {
                            hideProgressBar()
                            UtilsClass.failToLogin(response, this)
                        }

                    })
                },
                {
                    runOnUiThread {
                        hideProgressBar()
                    }
                })

        } else {

            val builder = MaterialDialog(this)
            builder.cornerRadius(10F)
            builder.title(R.string.alert)
            builder.message(R.string.enterUserNamePassword)
            builder.positiveButton(R.string.ok)
            builder.show()
        }
    }

    /*
	 * Shows the sign-up and password recovery links when the portal's login model enables them
	 * */
    private fun checkForSignUpIfAvailable() {
        val utilsClass = UtilsClass()
        // The request body is {"models":["login"]}; the trailing empty lambda means a failed
        // request changes nothing and the links keep their layout visibility.
        utilsClass.getModelsAPI(this, null, baseUrl!!, "checkForSignUpIfAvailable", JSONObject().put("models",JSONArray(arrayListOf("login"))).toString(), false, {
            try {
                run {
                    // A non-object result throws a ClassCastException here, which the catch below
                    // logs.
                    val loginModel = (it as JSONObject).optJSONObject("login")

                    if (loginModel != null) {
                        // A missing flag counts as false, so the link stays hidden unless the
                        // portal explicitly enables it.
                        if (loginModel.optBoolean("sdUserSignUpEnabled", false)) {
                            runOnUiThread {
                                this@LoginActivity.tv_signUp.visibility = View.VISIBLE
                                isSignUpSupported = true
                                this@LoginActivity.tv_signUp.setOnClickListener {
                                    val intent = Intent(this, SignUpActivity::class.java)
                                    intent.putExtra("baseURL", baseUrl)
                                    intent.putExtra("issueKey", issueKey)
                                    intent.putExtra("portalId", portalId)
                                    startActivity(intent)
                                }
                            }
                        } else {
                            runOnUiThread {
                                this@LoginActivity.tv_signUp.visibility = View.GONE
                                isSignUpSupported = false
                            }
                        }

                        if (loginModel.optBoolean("canReset", false)) {
                            runOnUiThread {
                                this@LoginActivity.tv_recoverPassword.visibility = View.VISIBLE
                                this@LoginActivity.tv_recoverPassword.setOnClickListener {
                                    val intent = Intent(this, ResetPasswordActivity::class.java)
                                    intent.putExtra("baseURL", baseUrl)
                                    // The username is read when the link is tapped, not when it is
                                    // bound, so it reflects the latest input with spaces removed.
                                    intent.putExtra("userName", this@LoginActivity.tiet_userNameEditText.text.toString().trim().replace(" ", ""))
                                    startActivity(intent)
                                }
                            }
                        } else {
                            runOnUiThread {
                                this@LoginActivity.tv_recoverPassword.visibility = View.GONE
                            }
                        }
                    } else {
                        // With no login model at all, both links are hidden.
                        runOnUiThread {
                            this@LoginActivity.tv_signUp.visibility = View.GONE
                            this@LoginActivity.tv_recoverPassword.visibility = View.GONE
                            isSignUpSupported = false
                        }
                    }
                }
            } catch (exception: Exception) {
                // The exception is recorded twice: through writeLogs and in the local log file
                // between two marker lines.
                UtilsClass.writeLogs(this, "",
                        "checkForSignUpIfAvailable", null, false, null, exception)
                logFile.error("======> checkForSignUpIfAvailable Exception")
                logFile.exception(exception)
                logFile.error("======> checkForSignUpIfAvailable Exception")
            }

        }, {})
    }

}

/*
 * Runs a single sign-on login for a Jira Service Desk site inside a WebView and turns the
 * resulting browser session into a stored app login. onCreate reads the instanceURL extra, sets up
 * the toolbar and WebView, and attaches a WebViewClient whose page callbacks call
 * getCookiesAndLogin as navigation proceeds. getCookiesAndLogin waits until the cookie jar holds
 * an XSRF token and the page is past the two-factor screens, then posts those cookies to the
 * customer models endpoint. On success it saves the user to preferences, Room and the application
 * object, checks the licence and opens DashboardActivity. getURL trims a page URL back to the
 * site's base URL, which every request and stored value depends on.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Models.UserInfoModel
import Utils.AppDatabase
import Utils.LogFileClass
import Utils.UtilsClass
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.room.Room
import kotlinx.android.synthetic.main.activity_ssologin_web_view.*
import org.json.JSONArray
import org.json.JSONObject

class SSOLoginWebView : AppCompatActivity() {
    lateinit var logFile: LogFileClass
    /**
     * Starting URL from the launching intent; getURL falls back to it when called without a page
     * URL.
     */
    private var instanceURL: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ssologin_web_view)
        logFile = LogFileClass(this@SSOLoginWebView)

        setSupportActionBar(tb_SSOToolbar)

        // Indents the title by a fifth of the width returned by UtilsClass.getScreenWidthFragment.
        tb_SSOToolbar?.setTitleMargin(UtilsClass.getScreenWidthFragment(this@SSOLoginWebView)/5,0,0,0)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The launching intent must carry instanceURL; the !! throws if it is absent.
        instanceURL = intent.getStringExtra("instanceURL")!!

        // A URL containing atlassian.net is treated as cloud and gets the cloud title; any other
        // URL keeps the layout's title.
        if (instanceURL!!.indexOf("atlassian.net") != -1) {
            tb_SSOToolbar.title = getString(R.string.loginThroughCloud)
        }
        logFile.info("Switched to SSO Login as a ${tb_SSOToolbar.title}")

        wv_SSOWebView.settings.javaScriptEnabled = true
        wv_SSOWebView.settings.domStorageEnabled = true
        wv_SSOWebView.webViewClient = object : WebViewClient() {
            // For non-cloud pages, every finished load shows the indicator and tries the login.
            // getCookiesAndLogin returns quietly until the session cookies exist, so repeated
            // calls during redirects are expected.
            override fun onPageFinished(view: WebView, url: String) {
                if (url.indexOf("atlassian.net") == -1) {
                    pb_indicator.visibility = View.VISIBLE
                    getCookiesAndLogin(url)
                } else {
                    pb_indicator.visibility = View.GONE
                }
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                if (url != null) {
                    // A URL containing nokerberos hides the indicator once the page becomes
                    // visible.
                    if (url.indexOf("nokerberos") != -1) {
                        pb_indicator.visibility = View.GONE
                    }
                }
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                super.onReceivedSslError(view, handler, error)
                // On a certificate error the load is cancelled rather than continued, and the
                // indicator is hidden so the screen does not look stuck.
                handler.cancel()
                pb_indicator.visibility = View.GONE
            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                if (url != null) {
                    // Cloud logins are attempted on each history update rather than in
                    // onPageFinished, which only hides the indicator for atlassian.net URLs.
                    if (url.indexOf("atlassian.net") != -1) {
                        getCookiesAndLogin(url)
                        pb_indicator.visibility = View.GONE
                    }
                }
            }
        }
        wv_SSOWebView.loadUrl(instanceURL!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        instanceURL = null
    }

    private fun getCookiesAndLogin(url: String) {
        logFile.info("Getting the needed cookies")
        var urlWithExtention = url
        if ("".length > 0 && "" == "ssp") {
            urlWithExtention += "&nokerberos"
        }

        // Reads the cookies the WebView holds for this URL; they become the Cookie header of the
        // login request.
        var cookies = CookieManager.getInstance().getCookie(urlWithExtention)
        if (cookies == null) {
            return
        }
        // The early returns fire when there are no cookies, no atlassian.xsrf.token, a cookie
        // string containing lout, or a two-factor onboarding or PIN validation page. Each one ends
        // the attempt without a request, so a later page event can retry.
        if (cookies.indexOf("atlassian.xsrf.token") == -1) {
            return
        }
        if (cookies.indexOf("lout") != -1) {
            return
        }
        if (url.indexOf("plugins/servlet/twofactor/public/onboarding") != -1 ||
            url.indexOf(
                "/plugins/servlet/twofactor/public/pinvalidation"
            ) != -1
        ) {
            return
        }
        // Appends the seraph remember-me cookie to the header string; the stored UserInfoModel
        // also receives this extended string.
        cookies += "; seraph.rememberme.cookie=<REMEMBER_ME_COOKIE>;"
        logFile.info("Start the login")
        // POSTs {"models":["user","organisations"]} to the customer models endpoint with the
        // captured cookies. Only a success handler is attached here.
        UtilsClass().doPromise(
            this,
            mapOf("Cookie" to cookies, "Content-Type" to "application/json"),
            "SSOLoginWebView", getURL(url) + "/rest/servicedesk/1/customer/models",
            "POST",
            dataBodyString = JSONObject()
                .put("models", JSONArray(arrayListOf("user", "organisations")))
                .toString()
        ).success {
            try {
                logFile.info("Login successful")

                val pref = getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
                val editor = pref.edit()
                editor.putBoolean("isLoggedUser", true)
                editor.putString("baseUrl", getURL(url))
                editor.apply()
                // The response's user object supplies userName, accountId and key. If user is
                // missing, the !! on userName throws and the catch below logs it.
                val user: JSONObject? = (it as JSONObject).optJSONObject("user")
                val userInfo = UserInfoModel(
                    user?.optString("userName", "")!!,
                    getURL(url)!!,
                    "",
                    1,
                    cookies,
                    getURL()!!.indexOf("atlassian.net") != -1,
                    user?.optString("accountId", ""),
                    user?.optString("key", "")
                )
                val userInfoInterface =
                    Room.databaseBuilder(
                        this@SSOLoginWebView,
                        AppDatabase::class.java, "user_info"
                    ).build().userDao()
                // The user record is deleted and then inserted again, and the same DAO is handed
                // to checkLicence along with the user.
                userInfoInterface.delete(userInfo)
                userInfoInterface.insertUser(userInfo)
                logFile.info("Start checking for license")
                UtilsClass(this@SSOLoginWebView).checkLicence(licenceCallback(this,
                    userInfo), userInfoModel = userInfo, db = userInfoInterface
                )

                logFile.info("Start saving the user information to the database")
                (application as GlobalVariableClass).setUserAuthentication(userInfo.authentication)
                (application as GlobalVariableClass).setBaseUrl(userInfo.url!!)
                (application as GlobalVariableClass).setIsCloud(userInfo.isCloud!!)
                (application as GlobalVariableClass).setUserName(userInfo.userName!!)
                (application as GlobalVariableClass).setUserPassword(userInfo.password!!)
                logFile.info("User registered successfully to the data base")

                logFile.info("Start redirecting the user")

                val i = Intent(
                    applicationContext,
                    DashboardActivity::class.java
                )

                i.putExtra("issueKey", intent.getStringExtra("issueKey"))
                i.putExtra("portalId", intent.getStringExtra("portalId"))

                startActivity(i)
                logFile.info("User redirected successfully")

                // finishAffinity closes this activity and those below it in the task, so Back from
                // the dashboard does not return to the login screens.
                finishAffinity()
            } catch (ex: Exception) {
                // Any failure while parsing or saving is written to both the UtilsClass logs and
                // the local log file. The user then stays on the WebView.
                UtilsClass.writeLogs(applicationContext, "", "sso validateUrl", null, false, null, ex)
                logFile.error("======> onPageFinished Exception")
                logFile.exception(ex)
                logFile.error("======> onPageFinished Exception")
            }
        }

        // Independently of the login call, this fetches the site info with no headers and stores
        // its version under jiraVersion. It fires on every call that passes the guards.
        UtilsClass().doPromise(
            this,
            mapOf(),
            "SSOLoginWebView",
            getURL(url) + "/rest/servicedeskapi/info",
            "GET"
        ).success {
            try {
                val pref = getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
                val editor = pref.edit()
                // getString throws when version is absent, which lands in the catch below.
                editor.putString("jiraVersion", (it as JSONObject?)?.getString("version"))
                editor.apply()
            } catch (ex: Exception) {
                UtilsClass.writeLogs(applicationContext, "", "jiraVersion", null, false, null, ex)
                logFile.error("======> onPageFinished Exception")
                logFile.exception(ex)
                logFile.error("======> onPageFinished Exception")
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar Home button wipes history, form data, cache and every cookie before closing,
        // so the next SSO attempt starts with no leftover session.
        if (id == android.R.id.home) {
            wv_SSOWebView.clearHistory()
            wv_SSOWebView.clearFormData()
            wv_SSOWebView.clearCache(true)
            CookieManager.getInstance().removeAllCookie()
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getURL(url: String = ""): String? {
        var homeURL: String? = url
        when {
            url.isNotEmpty() -> {
                when {
                    url.indexOf("/servicedesk/customer/user/login?destination=portals") != -1 ->{
                        homeURL = url.substring(0, url.indexOf("/servicedesk/customer/user/login?destination=portals"))
                    }
                    url.indexOf("/servicedesk/customer/") != -1 -> {
                        homeURL = url.substring(0, url.indexOf("/servicedesk/customer/"))
                    }
                    url.indexOf("/plugins/servlet/mobile#myjirahome") != -1 -> {
                        homeURL = url.substring(0, url.indexOf("/plugins/servlet/mobile#myjirahome"))
                    }
                    url.indexOf("/plugins/servlet/mobile#") != -1 -> {
                        homeURL = url.substring(0, url.indexOf("/plugins/servlet/mobile#"))
                    }
                    url.indexOf("/plugins/servlet/desk/portal/1") != -1 -> {
                        homeURL = url.substring(0, url.indexOf("/plugins/servlet/desk/portal/1"))
                    }
                    url.indexOf("/plugins/servlet/desk") != -1 -> {
                        homeURL = url.substring(0, url.indexOf("/plugins/servlet/desk"))
                    }
                    url.indexOf("/jira/your-work") != -1 -> {
                        homeURL = url.substring(0, url.indexOf("/jira/your-work"))
                    }
                    url.indexOf("/plugins/servlet/theme/portals") != -1 -> {
                        homeURL = url.substring(0, url.indexOf("/plugins/servlet/theme/portals"))
                    }
                }
            }
            instanceURL!!.indexOf("/servicedesk/customer/") != -1 -> {
                homeURL =
                    instanceURL!!.substring(0, instanceURL!!.indexOf("/servicedesk/customer/"))
            }
            else -> {
                homeURL = instanceURL
            }
        }
        return homeURL
    }
}

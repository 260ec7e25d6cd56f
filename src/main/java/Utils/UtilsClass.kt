/*
 * Sends the app's HTTP calls to the service desk and its add-on endpoints, and holds the UI,
 * logging and form-payload helpers around those calls. Most instance methods build a URL and
 * headers and pass them to doPromise. doPromise picks a Fuel request from the method string,
 * accepts only status 200 or 201, converts the body by responseType and settles a Kovenant
 * deferred that callers chain success and fail onto. State shared across calls lives in the
 * "myPreferences" SharedPreferences (saved cookies, license timer, push-registration flag, device
 * token) and in the GlobalVariableClass application object. The companion holds stateless helpers:
 * error dialogs and logs, version and size checks, file sharing, logout, and the two payload
 * builders constructWebData and constructAPIData.
 */
package Utils

import Fields.AttachmentsField
import Models.UserInfoModel
import android.content.Context
import android.text.Spanned
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.devs.readmoreoption.ReadMoreOption
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.json.responseJson
import com.infosysta.mobile.mfjsdp.autohall.R

import java.io.File

import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass

import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred
import org.json.JSONObject
import com.afollestad.materialdialogs.MaterialDialog
import com.github.kittinunf.fuel.httpDelete
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.httpPut
import com.github.kittinunf.result.Result
import mobile.infosysta.com.mobileforjiraservicedeskportal.BuildConfig
import org.jetbrains.anko.doAsync
import Models.TransitionModel
import Models.ParticipantModel
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.SearchView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView
import org.json.JSONArray
import Fields.CheckBoxesField
import Fields.selectedID
import Fields.selectedIDs
import Fields.DateTimeField
import Fields.LabelField
import Fields.MultiSelectField
import Fields.MultiUserPickerField
import Fields.MultilineTextField
import Fields.RadioSelectField
import Fields.ReadOnlyTextField
import Fields.SingleSelectField
import Fields.SingleUserPickerField
import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import Models.KnowledgeBaseArticlesModels
import Models.RequestGroupModel
import Models.RequestListModel
import android.util.Base64
import android.util.DisplayMetrics
import android.view.MenuItem
import android.widget.ImageView
import androidx.core.view.MenuItemCompat
import com.oshi.libsearchtoolbar.SearchAnimationToolbar
import com.squareup.picasso.Callback
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import nl.komponents.kovenant.Deferred
import nl.komponents.kovenant.all
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.anthonycr.grant.PermissionsManager
import com.anthonycr.grant.PermissionsResultAction
import com.fenchtose.tooltip.Tooltip
import com.fenchtose.tooltip.TooltipAnimation
import com.vlonjatg.progressactivity.ProgressConstraintLayout
import org.jetbrains.anko.uiThread
import Fields.CascadingSelectField
import android.content.SharedPreferences
import android.os.Environment
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import java.text.DecimalFormat
import mobile.infosysta.com.mobileforjiraservicedeskportal.HandleRedirectionActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.LoginActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import Fields.BundleGroupFields
import Fields.MultiLevelSelectFields
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import CustomComponent.CustomActionBottomDialogFragment
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Patterns
import android.widget.EditText
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import org.jetbrains.anko.runOnUiThread
import org.jsoup.Jsoup

// Lets the JSON arrays of participants and transitions be walked as their objects in a for loop.
private operator fun JSONArray.iterator(): Iterator<JSONObject> = (0 until length()).asSequence().map { getJSONObject(it) }.iterator()

/**
 * The activity is optional, so callers can write UtilsClass() just to reach doPromise or the
 * payload helpers. The methods that need the activity force it with !!: checkLicence, both
 * push-registration methods, searchRequestParticipants and getContext. Calling one of them on an
 * instance built without an activity throws before any request is made.
 */
class UtilsClass(val context: FragmentActivity? = null) {

    // Turns the text into a collapsed preview with tappable more and less labels drawn in the link
    // color. The length and length-type numbers are handed to ReadMoreOption as they stand. The
    // label texts come from the two string resources, so callers can change the wording without
    // touching the builder chain.
    fun getReadMoreLabel (activity: FragmentActivity, textView: TextView, textValue: Spanned, moreLabelResource: Int = R.string.more, lessLabelResource: Int = R.string.less){
        try {
            ReadMoreOption.Builder(activity)
                .textLength(3)
                .textLengthType(1)
                .moreLabel(activity.getString(moreLabelResource))
                .lessLabel(activity.getString(lessLabelResource))
                .moreLabelColor(R.color.linkColor)
                .lessLabelColor(R.color.linkColor)
                .labelUnderLine(true)
                .expandAnimation(true)
                .build()
                .addReadMoreTo(textView, textValue)
        }catch (e : Exception){
            // A failure while building or attaching the preview is only logged between two marker
            // lines. Nothing is rethrown, so the caller cannot tell whether the TextView was
            // updated.
            val lfc = LogFileClass(context)
            lfc.error("======> getReadMoreLabel Exception")
            lfc.exception(e)
            lfc.error("======> getReadMoreLabel Exception")
        }
    }

    // Fetches the field definitions of one request type. It calls Fuel directly instead of
    // doPromise, so the add-on API version gate does not apply, and only ApiFieldsCallback settles
    // the deferred. With desk 3 and type 12 the path ends in /servicedesk/3/requesttype/12/field.
    // globalUser is forced when the header is built, so a null user throws before the request goes
    // out.
    fun getApiFieldsPromise(globalUser : GlobalVariableClass?, requestTypeId : Int, serviceDeskID :  Int, activity: FragmentActivity?, fileName : String) : Promise<JSONObject, Exception> {
        val deferred = deferred<JSONObject, Exception>()
        val url =  "${globalUser?.baseUrl}/rest/servicedeskapi/servicedesk/$serviceDeskID/requesttype/$requestTypeId/field"
        url.httpGet()
            .header(globalUser!!.userAuthentication)
            .responseJson(ApiFieldsCallback(deferred, activity, url, fileName, this))
        return deferred.promise
    }

    // Runs through doPromise as a GET with the default "obj" response type, so a successful result
    // is the body's JSONObject. InsightFieldsSuccess and InsightFieldsFailure wrap the two
    // callbacks. activity and globalUser are both forced non-null.
    fun getInsightFieldsDetails(globalUser : GlobalVariableClass?, requestTypeId : Int, activity: FragmentActivity?, fileName: String, onSuccess : (Any) -> Unit, onFailure : (Response) -> Unit){
        doPromise(
            activityFragment = activity!!,
            headers = mapOf(globalUser!!.userAuthentication),
            fileName = fileName,
            url = "${globalUser.baseUrl}/rest/insight/1.0/servicedesk/portalconfig?requestTypeId=$requestTypeId",
            method = "GET"
        ).success(InsightFieldsSuccess(onSuccess)).fail(InsightFieldsFailure(onFailure))
    }

    // Posts the portal's create form. With a non-empty field list and no image path, doPromise
    // sends the pairs form-encoded through httpPost(dataArray); an empty or null list falls to the
    // raw-body branch with an empty body. getHeaders adds the given cookie string. On failure,
    // CreateRequestFailHandler receives the posted pairs and atlToken along with onFailure.
    fun createRequestPromise(userInfoModel: UserInfoModel, portalID : Int, requestTypeID : Int, createDataString: ArrayList<Pair<String, Any>>? = ArrayList(), cookieString: String, activity: FragmentActivity, atlToken: String, fileName: String, onSuccess : (Any) -> Unit, onFailure : (Response) -> Unit){
        doPromise(
            activityFragment = activity,
            headers = getHeaders(userInfoModel, cookieString),
            fileName = fileName,
            url = "${userInfoModel.url}/servicedesk/customer/portal/${portalID}/create/${requestTypeID}",
            method = "POST",
            dataArray = createDataString
        ).success(InsightFieldsSuccess(onSuccess)).fail(CreateRequestFailHandler(createDataString, atlToken, onFailure))
    }

    // Posts a JSON body, normally the string built by constructAPIData. dataArray keeps its empty
    // default, so doPromise takes the raw-body POST branch and sends createDataString unchanged
    // with an explicit JSON content type.
    fun createAPIRequestPromise(userInfoModel: UserInfoModel, createDataString: String = "", activity: FragmentActivity, fileName: String, onSuccess : (Any) -> Unit, onFailure : (Response) -> Unit){
        doPromise(
            activityFragment = activity,
            headers = mapOf(userInfoModel.authentication, "Content-Type" to "application/json"),
            fileName = fileName,
            url = "${userInfoModel.url}/rest/servicedeskapi/request",
            method = "POST",
            dataBodyString = createDataString
        ).success(InsightFieldsSuccess(onSuccess)).fail(InsightFieldsFailure(onFailure))
    }

     // Uploads one local file, as a multipart part named "file", to the desk's
     // temporary-attachment endpoint, bypassing doPromise. Upload progress goes to
     // ImagesUploadProgress for the attachment at index. ImagesResultHandler receives the deferred
     // and the progress bar and settles the returned promise.
     fun getImagesTemporaryIdsPromise(fileUrl : String, index : Int, userInfoModel: UserInfoModel?, serviceDeskID: Int, activity: AppCompatActivity, attachmentsField: AttachmentsField?, pb_indicator : ProgressBar, fileName: String) : Promise<JSONObject, Response> {
        val deferred = deferred<JSONObject, Response>()
         val url = "${userInfoModel?.url}/rest/servicedeskapi/servicedesk/$serviceDeskID/attachTemporaryFile"
        Fuel.upload(url)
            .add(FileDataPart(File(fileUrl), name = "file"))
            .header(mapOf(userInfoModel!!.authentication, "X-Atlassian-Token" to "nocheck", "X-ExperimentalApi" to "opt-in"))
            .requestProgress(ImagesUploadProgress(activity, attachmentsField, index))
            .responseJson(ImagesResultHandler(deferred, activity, url, fileName, this, pb_indicator))
        return deferred.promise
    }

    // Checks the add-on license, reusing a stored success for up to 24 hours. With the default
    // empty fileName, doPromise receives "getApiVersion", the one name its add-on version gate
    // lets through, so this check still runs after the add-on API version has been marked invalid.
    // Results update "myPreferences", the user's notification flag and the user database. They are
    // reported as onSuccess(), or as onFailure(code, response) with code "licenseExpired",
    // "noLicense", "error" or "no-internet".
    fun checkLicence(onSuccess: () -> Unit = {}, onFailure: (String, Response?) -> Unit = { _, _ -> }, userInfoModel: UserInfoModel, db: UserInfoInterface, fileName : String = "") {
        // Check for addon license validation every 24 hours
        if (context?.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)?.getLong("checkLicenseTimer", 0)?.toInt() != 0 &&
            System.currentTimeMillis() - context?.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)?.getLong("checkLicenseTimer", 0)!! < 86400000L) {
            // Inside the cached window the callback runs at once on the caller's thread. A stored
            // value of 0 (never validated, or cleared by logoutUser) always forces the network
            // check. Example: after a validation at time T, a call at T plus 3 hours lands here
            // and a call at T plus 25 hours goes to the server.
            onSuccess()
        } else {
            // Cloud users are checked against the external license service, with the base URL and
            // account id as query parameters. Server users call the add-on's license servlet on
            // their own base URL. Any non-empty fileName becomes "checkLicence", a name that
            // doPromise does gate on the add-on API version.
            doPromise(
                activityFragment = context!!,
                headers = mapOf(userInfoModel.authentication),
                fileName = if (fileName.isEmpty()) "getApiVersion" else "checkLicence",
                url = if (userInfoModel.isCloud!!) "https://license-service.example/branded-mobile-for-jira-service-desk-portal/branded/mfjsdc/license?cloudBaseUrl=${userInfoModel.url}&userKey=${if (userInfoModel.isCloud!!) userInfoModel.accountId else userInfoModel.userKey}" else "${userInfoModel.url}/plugins/servlet/branded/mfjsdc/license"
            ).success { result ->
                try {
                    // Preference writes below are collected on one editor and applied together
                    // after the result is handled, followed by a single database update of the
                    // user.
                    val editor = context!!.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit()
                    val log = LogFileClass(context)

                    // Cloud users store a fixed up-to-date label; server users store the "version"
                    // field, or an empty string when it is absent.
                    editor.putString("addOnVersion", getAddOnVersion((result as JSONObject).optString("version", ""), userInfoModel)) //If cloud add-on then show "Cloud Add-on Up-To-Date" else show add-on version
                    // The "result" string picks the outcome, and a missing key reads as "" and
                    // lands in the else branch. Only "valid" renews the timer, so every other
                    // outcome leads to a network check on the next call.
                    when ((result as JSONObject).optString("result", "")) {
                        "licenseExpired" -> {
                            log.error("======> licenseExpired")
                            editor.putBoolean("isValidAddOn", false)
                            // Unregistering sends a request only when the push-registration flag
                            // is set. The notification flag turned off on the model is stored by
                            // db.updateUser after the when.
                            unRegisterFromPushNotification(userInfoModel = userInfoModel)
                            userInfoModel.isNotificationEnabled = 0
                            onFailure("licenseExpired", null)
                        }
                        "noLicense" -> {
                            log.error("======> noLicense")
                            editor.putBoolean("isValidAddOn", false)
                            unRegisterFromPushNotification(userInfoModel = userInfoModel)
                            userInfoModel.isNotificationEnabled = 0
                            onFailure("noLicense", null)
                        }
                        "valid" -> {
                            log.info("======> valid license")
                            // This timestamp is what the 24-hour shortcut at the top of the method
                            // reads.
                            editor.putLong("checkLicenseTimer", System.currentTimeMillis())
                            editor.putBoolean("isValidAddOn", true)
                            onSuccess()
                        }
                        else -> {
                            // Unknown results also turn notifications off, but isValidAddOn keeps
                            // whatever value it had before.
                            log.error("======> license error")
                            unRegisterFromPushNotification(userInfoModel = userInfoModel)
                            userInfoModel.isNotificationEnabled = 0
                            onFailure("error", null)
                        }
                    }
                    // apply() updates the in-memory preferences at once and writes them to disk in
                    // the background, so later reads in this process already see these values.
                    editor.apply()
                    db.updateUser(userInfoModel)
                } catch (e: Exception) {
                    // Any exception while handling the body, for example a result that is not a
                    // JSONObject, reports "error". The flag here is written to the
                    // "checkLicencePromise" preferences file, not to "myPreferences" where the
                    // other license keys live.
                    val editor = context!!.getSharedPreferences("checkLicencePromise", Context.MODE_PRIVATE)?.edit()
                    editor?.putBoolean("isValidAddOn", false)
                    editor?.apply()
                    onFailure("error", null)
                    writeLogs(context, "", "checkLicence", null, false, null, e)
                    val lfc = LogFileClass(context)
                    lfc.error("======> checkLicence Exception")
                    lfc.exception(e)
                    lfc.error("======> checkLicence Exception")
                }
            }.fail { response ->
                if(response.statusCode != -1){
                    val editor = context!!.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit()
                    editor.putBoolean("isValidAddOn", false)
                    // The registered flag is set before unRegisterFromPushNotification runs, so
                    // that method's guard passes and a logout request is always sent in this
                    // branch. apply() has already updated the in-memory value the guard reads.
                    editor.putBoolean("isRegisteredToPushNotification", true)
                    userInfoModel.isNotificationEnabled = 0
                    editor.apply()
                    db.updateUser(userInfoModel)
                    unRegisterFromPushNotification(userInfoModel = userInfoModel)
                    onFailure("error", response)
                    val lfc = LogFileClass(context)
                    lfc.error("======> checkLicence Exception")
                    lfc.error(response)
                    lfc.error("======> checkLicence Exception")
                }
                else {
                    // With no connection nothing is stored and the user is not changed, so the
                    // previous license state stays as it was.
                    onFailure("no-internet", null)
                    LogFileClass(context).error("======> no-internet license Exception")
                }
            }
        }
    }

    private fun getAddOnVersion(version : String, userInfoModel: UserInfoModel) : String{
        // Only the cloud flag decides; isCloud is forced, so the model must have it set.
        return if(userInfoModel.isCloud!!)
            "Cloud Add-on Up-To-Date"
        else version
    }

    // Callers written against the Java getter (PicassoImageCallback, PushRegistrationHandler) call getContext().
    @JvmName("getContextNonNull") fun getContext(): FragmentActivity = context!!

    // Registers this device for push messages. The query from buildParams carries the user
    // identity, the device type and the stored device token. The call is a POST with response type
    // "string", so the body is not parsed as JSON. Only a successful call sets
    // isRegisteredToPushNotification, which later gates unRegisterFromPushNotification.
    fun registerToPushNotification(
        userkey: String? = "", accountId: String? = "",
        userInfoModel: UserInfoModel
    ) {
        // Both context and isCloud are forced here, so a UtilsClass built without an activity, or
        // a model without the cloud flag, throws before anything is sent.
        val lfc = LogFileClass(context!!)
        val isCloud = userInfoModel.isCloud!!

        val params = buildParams(userkey, accountId, userInfoModel)

        // Cloud devices register with the external add-on service; server devices register with
        // the servlet on the user's own base URL. Both append the same query string.
        val url =
            if (isCloud) "https://apps.vendor.example/branded-mobile-for-jira-service-desk-portal/branded/mfjsdc/Customer$params" else "${userInfoModel.url}/plugins/servlet/branded/mfjsdc/Customer$params"

        lfc.info("Start registering for push notifications")

        val head = mapOf(
            userInfoModel.authentication
        )
        // "registerFromNotification" is subject to doPromise's add-on version gate. When that gate
        // blocks, the promise never settles and neither the success log nor the failure log is
        // written.
        doPromise(
            context,
            headers = head,
            fileName = "registerFromNotification",
            url = url,
            method = "POST",
            responseType = "string"
        ).success {
                // This runs from the promise, so the preference is written after the request
                // completes, not when the method returns.
                lfc.info("Register to push notification success -> $url")

                val editor = context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit()
                editor.putBoolean("isRegisteredToPushNotification", true)
                editor.apply()
            }.fail {
                lfc.error("Register to push notification failed $it")
            }
    }

    // Produces the query string shared by registration and logout. Cloud users are identified by
    // accountId and get an extra cloudBaseUrl parameter; server users are identified by userKey.
    // Example: server user key "u1" with stored token "t" gives
    // "?userKey=u1&deviceType=android&token=t". A null argument throws, because !! is applied to
    // the null result of the safe call; only empty strings fall back to the model.
    private fun buildParams(
        userkey: String? = "",
        accountId: String? = "",
        userInfoModel: UserInfoModel
    ): String {
        // Empty values fall back to the ones stored in the user model
        val userkey = if (!userkey?.isNotEmpty()!!) {
            userInfoModel.userKey!!
        } else userkey

        // Both identifiers are resolved even though only one is sent. The model must therefore
        // hold a non-null userKey and accountId whenever the matching argument is empty.
        val accountId = if (!accountId?.isNotEmpty()!!) {
            userInfoModel.accountId!!
        } else accountId


        val isCloud = userInfoModel.isCloud!!
        val cloudBaseUrl = if (isCloud) {
            "&cloudBaseUrl=${userInfoModel.url}"
        } else {
            ""
        }

        // The token comes from the "TOKEN" preference and is empty if none was stored. Values are
        // inserted as they are, without URL encoding.
        return "?userKey=${if (isCloud) accountId else userkey}&deviceType=android&token=${context?.getSharedPreferences(
            "myPreferences", Context.MODE_PRIVATE)?.getString("TOKEN", "")}$cloudBaseUrl"
    }

    // Tells the add-on that this device should stop receiving push messages. Nothing is sent
    // unless isRegisteredToPushNotification is true, so repeated calls after a successful logout
    // do nothing. terminateUser only adds a log line on success. The flag is cleared only when the
    // request succeeds, so after a failure it stays set and a later call sends again.
    fun unRegisterFromPushNotification(terminateUser: Boolean = false, userInfoModel: UserInfoModel?) {
        val lfc = LogFileClass(context!!)

        if (context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getBoolean("isRegisteredToPushNotification", false)) {
            // userInfoModel is forced only inside the guard, so a null model is accepted when the
            // device is not registered.
            val params = buildParams(userInfoModel = userInfoModel!!)

            val url =
                if (userInfoModel.isCloud!!) "https://apps.vendor.example/branded-mobile-for-jira-service-desk-portal/branded/mfjsdc/CustomerLogout$params" else "${userInfoModel.url}/plugins/servlet/branded/mfjsdc/CustomerLogout$params"

            val head = mapOf(
                userInfoModel.authentication
            )

            // Sent as a POST with response type "string", like registration, and under the same
            // add-on version gate.
            doPromise(
                context,
                headers = head,
                fileName = "unregisterFromNotification",
                url = url,
                method = "POST",
                responseType = "string"
            ).success {
                    lfc.info("UnRegister from push notification success -> $url")

                    val editor = context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit()
                    editor.putBoolean("isRegisteredToPushNotification", false)
                    editor.apply()
                    if (terminateUser) {
                        lfc.info("User session terminated")
                    }
                }.fail {
                    // The failure log is written on a background thread through doAsync.
                    doAsync {
                        lfc.error("UnRegister from push notification failed $it")
                    }
                }

        }
    }

    // Central request runner behind most calls. method picks the Fuel call: "GET", "POST", "PUT",
    // "DELETE", "UPLOAD", "DOWNLOAD" or "GETSTRING". In the JSON branches only status 200 or 201
    // resolves, and the value depends on responseType: "array", "obj", "int", "string", or
    // anything else for the raw FuelJson. Failures reject with the Fuel Response. The promise is
    // returned before the request completes and is settled once, from the Fuel callback.
    fun doPromise(
        activityFragment: FragmentActivity,
        headers: Map<String, String> = emptyMap(),
        fileName: String,
        url: String,
        method: String = "GET",
        responseType: String? = "obj",
        imagePath: String? = "",
        imageKeyName: String? = "",
        dataArray: ArrayList<Pair<String, Any>>? = arrayListOf<Pair<String, Any>>(),
        dataBodyString: String? = "",
        downloadType: String? = "",
        downloadPrefix: String? = "temp",
        downloadSuffix: String? = ".tmp",
        isLogin: Boolean = false,
        onDownloadProgress: ((Int) -> Unit)? =
            { onDownloadProgressDefault() }
    ):
            Promise<Any, Response> {

        // Positional callers pass null for the optional arguments they do not use: null means the default.
        val responseType = responseType ?: "obj"
        val imagePath = imagePath ?: ""
        val imageKeyName = imageKeyName ?: ""
        val dataArray = dataArray ?: arrayListOf()
        val dataBodyString = dataBodyString ?: ""
        val downloadType = downloadType ?: ""
        val downloadPrefix = downloadPrefix ?: "temp"
        // A caller passing null for the progress callback gets the same empty default as one that
        // leaves it out.
        val onDownloadProgress: (Int) -> Unit = onDownloadProgress ?: { onDownloadProgressDefault() }

        // Typed Any so that one deferred can carry a JSONObject, JSONArray, String, FuelJson,
        // ByteArray, Response or Int, depending on the branch. Callers cast the success value to
        // the shape they asked for.
        val deferred = deferred<Any, Response>()

        // The activity's application must be GlobalVariableClass; the cast throws otherwise.
        val gvc = activityFragment.application as GlobalVariableClass

        // When a server user's add-on API version has been marked invalid, no request is made and
        // handleAddonErrorMessages runs instead. The deferred is then never settled, so chained
        // success and fail callbacks do not run. Only fileName "getApiVersion" passes this gate,
        // and cloud users always pass.
        if (fileName != "getApiVersion" && !gvc.validAddOnAPIVersion && !gvc.isCloud) {
            handleAddonErrorMessages(activityFragment, gvc)

        } else {
            // A method string that matches no branch sends nothing and leaves the promise pending.
            when (method) {
                "DOWNLOAD" -> {
                    // The "get" download always resolves: with the Response on 200 or 201, and
                    // with the Int status code otherwise. Callers therefore tell success from
                    // failure by the value's type. A downloadType other than "get" or "download"
                    // sends nothing.
                    if (downloadType == "get") {
                        url.httpGet()
                            .header(headers)
                            .response { _, response, _ ->
                                if (response.statusCode == 200 || response.statusCode == 201) {
                                    deferred.resolve(response)
                                } else {
                                    deferred.resolve(response.statusCode)
                                }

                            }
                    }

                    if (downloadType == "download") {
                        // Streams the body into a new temporary file named from downloadPrefix and
                        // downloadSuffix, reports progress, and resolves with the downloaded
                        // bytes. A missing byte result rejects with the response. Unlike the JSON
                        // branches, this one makes no status check.
                        Fuel.download(url)
                            .fileDestination { _, _ ->
                                File.createTempFile(downloadPrefix, downloadSuffix)
                            }.progress { readBytes, totalBytes ->

                                activityFragment.runOnUiThread {
                                    // Progress is a whole percentage posted to the UI thread: 512
                                    // of 2048 bytes gives 0.25 × 100 = 25.
                                    onDownloadProgress.invoke((readBytes.toFloat() / totalBytes * 100).toInt())
                                }

                            }.header(headers)
                            .response { _, response, result ->

                                val (bytes, _) = result
                                if (bytes != null) {
                                    deferred.resolve(bytes)
                                } else {
                                    deferred.reject(response)
                                }

                            }
                    }
                }

                "UPLOAD" -> {
                    // Sends a multipart request with the single file at imagePath under the part
                    // name imageKeyName, and no other form fields.
                    Fuel.upload(url)
                        .add(FileDataPart(File(imagePath), name = imageKeyName))
                        .header(headers)
                        .responseJson { _, response, result ->

                            if (response.statusCode == 200 || response.statusCode == 201) {
                                // Conversion shared by every JSON branch. "array" and "obj" read
                                // the body as a JSONArray or JSONObject, "int" has its own note,
                                // "string" returns the raw text, and any other value such as
                                // "none" returns the FuelJson itself. Asking for a shape the body
                                // does not have makes array() or obj() throw, and the catch below
                                // turns that into a rejection with the response.
                                try {
                                    when (result) {
                                        is Result.Success -> {
                                            when (responseType) {
                                                "array" -> {
                                                    deferred.resolve(result.value.array())
                                                }
                                                "obj" -> {
                                                    deferred.resolve(result.value.obj())
                                                }
                                                "int" -> {
                                                    // "int" returns the obj() view of the JSON, not
                                                    // a parsed integer.
                                                    deferred.resolve(result.value.obj())
                                                }
                                                "string" -> {
                                                    deferred.resolve(result.value.content)
                                                }
                                                else -> {
                                                    deferred.resolve(result.value)
                                                }
                                            }
                                        }
                                        is Result.Failure -> {
                                            // A 200 or 201 whose result is still a failure is
                                            // rejected with the response, so callers see a single
                                            // failure path.
                                            deferred.reject(response)
                                        }
                                    }
                                } catch (e: Exception) {
                                    deferred.reject(response)
                                }
                            } else {
                                deferred.reject(response)
                            }
                        }
                }

                "GET" -> {

                    // This try only catches exceptions thrown while the request is built and
                    // queued. Errors during the exchange arrive in the callback as statuses or
                    // failures.
                    try {
                        url.httpGet().header(headers)
                            .responseJson { _, response, result ->
                                if (response.statusCode == 200 || response.statusCode == 201) {

                                    try {

                                        when (result) {
                                            is Result.Success -> {
                                                // Every successful GET stores the response's
                                                // Set-Cookie values, replacing the saved
                                                // "headerCookies" whenever that header is present.
                                                setCookies(activityFragment,response)
                                                when (responseType) {
                                                    "array" -> {
                                                        deferred.resolve(result.value.array())
                                                    }
                                                    "obj" -> {
                                                        deferred.resolve(result.value.obj())
                                                    }
                                                    "int" -> {
                                                        deferred.resolve(result.value.obj())
                                                    }
                                                    "string" -> {
                                                        deferred.resolve(result.value.content)
                                                    }
                                                    else -> {
                                                        deferred.resolve(result.value)
                                                    }
                                                }
                                            }
                                            is Result.Failure -> {
                                                deferred.reject(response)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        deferred.reject(response)
                                    }
                                } else {
                                    deferred.reject(response)
                                }
                            }
                    } catch (e: Exception) {
                        // The promise is rejected with a bare error Response. The message is then
                        // logged, and an alert with the error code and URL is shown on the UI
                        // thread.
                        deferred.reject(Response.error())
                        doAsync{
                            var message = "Failed to execute API request due to an error!"
                            handleErrorMessages(activityFragment, message)
                            val msg = "$message Error : Code ${Framework.errorCode}  $e \n -> $url"
                            activityFragment.runOnUiThread {
                                var alertBox = AlertBox()
                                alertBox.newAlertBox(activityFragment, "Error", Framework.errorCode, message, msg)
                            }
                        }
                    }
                }

                "PUT" -> {

                    // A null dataArray was made an empty list above; an empty list selects
                    // the raw body branch.
                    if (dataArray!!.isNotEmpty()) {

                        // A non-empty imagePath turns the PUT into a multipart upload that carries
                        // the field pairs together with the file.
                        if (imagePath.isNotEmpty()) {

                            Fuel.upload(url, parameters = dataArray)
                                .add(FileDataPart(File(imagePath), name = imageKeyName))
                                .header(headers)
                                .responseJson { _, response, result ->
                                    if (response.statusCode == 200 || response.statusCode == 201) {
                                        try {
                                            when (result) {
                                                is Result.Success -> {
                                                    when (responseType) {
                                                        "array" -> {
                                                            deferred.resolve(result.value.array())
                                                        }
                                                        "obj" -> {
                                                            deferred.resolve(result.value.obj())
                                                        }
                                                        "int" -> {
                                                            deferred.resolve(result.value.obj())
                                                        }
                                                        "string" -> {
                                                            deferred.resolve(result.value.content)
                                                        }
                                                        else -> {
                                                            deferred.resolve(result.value)
                                                        }
                                                    }
                                                }
                                                is Result.Failure -> {
                                                    deferred.reject(response)
                                                }
                                            }
                                        } catch (e: Exception) {
                                            deferred.reject(response)
                                        }
                                    } else {
                                        deferred.reject(response)
                                    }
                                }
                        } else {

                            // Without an image, the pairs are sent form-encoded as the PUT body.
                            url.httpPut(dataArray)
                                .header(headers)
                                .responseJson { _, response, result ->
                                    if (response.statusCode == 200 || response.statusCode == 201) {
                                        try {
                                            when (result) {
                                                is Result.Success -> {
                                                    when (responseType) {
                                                        "array" -> {
                                                            deferred.resolve(result.value.array())
                                                        }
                                                        "obj" -> {
                                                            deferred.resolve(result.value.obj())
                                                        }
                                                        "int" -> {
                                                            deferred.resolve(result.value.obj())
                                                        }
                                                        "string" -> {
                                                            deferred.resolve(result.value.content)
                                                        }
                                                        else -> {
                                                            deferred.resolve(result.value)
                                                        }
                                                    }
                                                }
                                                is Result.Failure -> {
                                                    deferred.reject(response)
                                                }
                                            }
                                        } catch (e: Exception) {
                                            deferred.reject(response)
                                        }

                                    } else {
                                        deferred.reject(response)
                                    }
                                }

                        }

                    } else {

                        // The raw-body PUT sends dataBodyString as given. No content type is set
                        // here, so callers that send JSON put "Content-Type" in headers
                        // themselves, as shareWithParticipants does.
                        url.httpPut()
                            .header(headers)
                            .body(dataBodyString)
                            .responseJson { _, response, result ->
                                if (response.statusCode == 200 || response.statusCode == 201) {
                                    try {
                                        when (result) {
                                            is Result.Success -> {
                                                when (responseType) {
                                                    "array" -> {
                                                        deferred.resolve(result.value.array())
                                                    }
                                                    "obj" -> {
                                                        deferred.resolve(result.value.obj())
                                                    }
                                                    "int" -> {
                                                        deferred.resolve(result.value.obj())
                                                    }
                                                    "string" -> {
                                                        deferred.resolve(result.value.content)
                                                    }
                                                    else -> {
                                                        deferred.resolve(result.value)
                                                    }
                                                }
                                            }
                                            is Result.Failure -> {
                                                deferred.reject(response)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        deferred.reject(response)
                                    }

                                } else {
                                    deferred.reject(response)
                                }
                            }

                    }

                }


                "POST" -> {

                    // Same rules as PUT: a null dataArray counts as empty, non-empty fields choose form or
                    // multipart, and an empty list sends dataBodyString.
                    if (dataArray!!.isNotEmpty()) {

                        if (imagePath.isNotEmpty()) {

                            // Multipart POST carrying both the form pairs and the file. Cookies
                            // are not stored in this branch, even for a login.
                            Fuel.upload(url, parameters = dataArray)
                                .add(FileDataPart(File(imagePath), name = imageKeyName))
                                .header(headers)
                                .responseJson { _, response, result ->
                                    if (response.statusCode == 200 || response.statusCode == 201) {
                                        try {
                                            when (result) {
                                                is Result.Success -> {
                                                    when (responseType) {
                                                        "array" -> {
                                                            deferred.resolve(result.value.array())
                                                        }
                                                        "obj" -> {
                                                            deferred.resolve(result.value.obj())
                                                        }
                                                        "int" -> {
                                                            deferred.resolve(result.value.obj())
                                                        }
                                                        "string" -> {
                                                            deferred.resolve(result.value.content)
                                                        }
                                                        else -> {
                                                            deferred.resolve(result.value)
                                                        }
                                                    }
                                                }
                                                is Result.Failure -> {
                                                    deferred.reject(response)
                                                }
                                            }
                                        } catch (e: Exception) {
                                            deferred.reject(response)
                                        }

                                    } else {
                                        deferred.reject(response)
                                    }
                                }

                        } else {

                            // Form-encoded POST; doLogin sends its credential pairs through here.
                            url.httpPost(dataArray)
                                .header(headers)
                                .responseJson { _, response, result ->
                                    if (response.statusCode == 200 || response.statusCode == 201) {
                                        try {
                                            when (result) {
                                                is Result.Success -> {
                                                    // Only login calls store Set-Cookie values from a
                                                    // POST, so ordinary form posts leave the saved
                                                    // cookies alone.
                                                    if(isLogin){
                                                        setCookies(activityFragment,response)
                                                    }
                                                    when (responseType) {
                                                        "array" -> {
                                                            deferred.resolve(result.value.array())
                                                        }
                                                        "obj" -> {
                                                            deferred.resolve(result.value.obj())
                                                        }
                                                        "int" -> {
                                                            deferred.resolve(result.value.obj())
                                                        }
                                                        "string" -> {
                                                            deferred.resolve(result.value.content)
                                                        }
                                                        else -> {
                                                            deferred.resolve(result.value)
                                                        }
                                                    }
                                                }
                                                is Result.Failure -> {
                                                    deferred.reject(response)
                                                }
                                            }
                                        }catch (e: Exception) {
                                            deferred.reject(response)
                                        }
                                    } else {

                                        deferred.reject(response)
                                    }
                                }

                        }

                    } else {

                        // Raw-body POST used for the JSON endpoints (models, request creation,
                        // authentication). The body goes out as given, with headers supplied by
                        // the caller.
                        url.httpPost()
                            .header(headers)
                            .body(dataBodyString)
                            .responseJson { _, response, result ->

                                if (response.statusCode == 200 || response.statusCode == 201) {

                                    try {
                                        when (result) {
                                            is Result.Success -> {
                                                if(isLogin){
                                                    // The authenticate fallback in doLogin passes
                                                    // isLogin, so the session cookies it returns are
                                                    // saved for onSuccessFullLoggedIn.
                                                    setCookies(activityFragment,response)
                                                }

                                                when (responseType) {
                                                    "array" -> {
                                                        deferred.resolve(result.value.array())
                                                    }
                                                    "obj" -> {
                                                        deferred.resolve(result.value.obj())
                                                    }
                                                    "int" -> {
                                                        deferred.resolve(result.value.obj())
                                                    }
                                                    "string" -> {
                                                        deferred.resolve(result.value.content)
                                                    }
                                                    else -> {
                                                        deferred.resolve(result.value)
                                                    }
                                                }
                                            }
                                            is Result.Failure -> {
                                                deferred.reject(response)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        deferred.reject(response)
                                    }

                                } else {

                                    deferred.reject(response)
                                }
                            }

                    }

                }

                "GETSTRING" -> {

                    // Reads the body as plain text, with no JSON parsing. A 200 or 201 resolves
                    // with the text. Any other status resolves with the Int status code instead of
                    // rejecting, and an exception during handling also resolves with the status.
                    // Only a failed result on a 2xx status rejects.
                    url.httpGet()
                        .header(headers)
                        .responseString { _, response, result ->
                            try {
                                if (response.statusCode == 200 || response.statusCode == 201) {
                                    when (result) {
                                        is Result.Success -> {
                                            deferred.resolve(result.value);
                                        }
                                        is Result.Failure -> {
                                            deferred.reject(response);
                                        }
                                    }
                                } else {

                                    deferred.resolve(response.statusCode);
                                }
                            } catch (e: Exception) {
                                deferred.resolve(response.statusCode);
                            }
                        }


                }

                "DELETE" -> {

                    // Uses the same 200/201 rule and responseType conversion as the other JSON
                    // branches. notifyAction sends its unsubscribe here with "none", so the raw
                    // FuelJson is what resolves.
                    url.httpDelete()
                        .header(headers)
                        .responseJson { _, response, result ->
                            if (response.statusCode == 200 || response.statusCode == 201) {
                                try {
                                    when (result) {
                                        is Result.Success -> {
                                            when (responseType) {
                                                "array" -> {
                                                    deferred.resolve(result.value.array());
                                                }
                                                "obj" -> {
                                                    deferred.resolve(result.value.obj());
                                                }
                                                "int" -> {
                                                    deferred.resolve(result.value.obj());
                                                }
                                                "string" -> {
                                                    deferred.resolve(result.value.content);
                                                }
                                                else -> {
                                                    deferred.resolve(result.value);
                                                }
                                            }
                                        }
                                        is Result.Failure -> {
                                            deferred.reject(response);
                                        }
                                    }
                                } catch (e: Exception) {
                                    deferred.reject(response)
                                }

                            } else {
                                deferred.reject(response)
                            }
                        }
                }

            }

        }
        // Returned at once. The promise is settled later in the Fuel callback, or never when the
        // version gate blocked the request or no branch matched.
        return deferred.promise
    }

    // Saves the session cookies from a response as one Cookie header value in "headerCookies".
    // Each Set-Cookie value loses at most one attribute pattern, the first in the chain that it
    // contains, and the results are joined with no separator. Example: "JSESSIONID=abc; Path=/;
    // Secure; HttpOnly" loses " Path=/; Secure; HttpOnly" and becomes "JSESSIONID=abc;". "a=1;
    // Max-Age=60; Path=/" is cut from " Max-Age=" onward to "a=1;". Together they are stored as
    // "JSESSIONID=abc;a=1;".
    internal fun setCookies(activityFragment: FragmentActivity, response: Response){
        val cookies = response.header("Set-Cookie")

        // With no Set-Cookie header nothing is written, so the previously saved cookies stay in
        // place.
        if (cookies.isNotEmpty()) {
            var fillteredCookies = ""
            for (cookie in cookies) {
                var ck = cookie
                if (ck.indexOf(" Max-Age=") != -1)                          ck = ck.replace(ck.substring(ck.indexOf(" Max-Age="), ck.length), "");
                else if (ck.indexOf(" Path=/; Secure; HttpOnly") != -1)     ck = ck.replace(" Path=/; Secure; HttpOnly", "");
                else if (ck.indexOf("  Path=/; Secure") != -1)              ck = ck.replace("  Path=/; Secure", "");
                else if (ck.indexOf(" Path=/;") != -1)                      ck = ck.replace(" Path=/;", "");
                else if (ck.indexOf(" Path=/; SameSite=None; Secure") != -1)ck = ck.replace(" Path=/; SameSite=None; Secure", "");
                else if (ck.indexOf(" Path=/; SameSite=None;") != -1)       ck = ck.replace(" Path=/; SameSite=None;", "");
                else if (ck.indexOf(" Path=/") != -1)                       ck = ck.replace(" Path=/", "");
                else if (ck.indexOf(" SameSite=None;") != -1)               ck = ck.replace(" SameSite=None;", "");
                else if (ck.indexOf("SecureJSESSIONID") != -1)              ck = ck.replace("SecureJSESSIONID", "JSESSIONID");

                fillteredCookies += ck
            }

            var ckFinal = fillteredCookies
            // A second pass renames "SecureJSESSIONID" in the joined string. It covers cookies
            // where an earlier rule in the chain matched first, so the rename was skipped.
            if (fillteredCookies.indexOf("SecureJSESSIONID") != -1){
                ckFinal = fillteredCookies.replace("SecureJSESSIONID", "JSESSIONID")
            }

            val editor = activityFragment.getSharedPreferences("myPreferences", Context
                .MODE_PRIVATE).edit()
            editor.putString("headerCookies", ckFinal)
            editor.apply()

        }
    }

    // Empty default for download progress; callers that do not track progress get this no-op.
    private fun onDownloadProgressDefault() {}

    private fun handleErrorMessages(activity: FragmentActivity, message: String) {
        LogFileClass(activity).error("======> $message")
    }

    // Compares the app's expected add-on API version with the one reported for the user, and equal
    // versions do nothing. A different version listed in compatibleApiVersions shows a dismissible
    // outdated-add-on notice and still allows requests. A version not listed sets
    // validAddOnAPIVersion to false and shows a notice that cannot be cancelled. From then on
    // doPromise blocks every call except "getApiVersion" and calls this method again each time.
    fun handleAddonErrorMessages(activity: FragmentActivity,
                                 globalUser: GlobalVariableClass) {
        if (BuildConfig.apiVersion != globalUser.addOnVersion && BuildConfig.compatibleApiVersions.indexOf(
                globalUser.addOnVersion) != -1) {
            MaterialDialog(activity).apply {
                cornerRadius(10f)
                title(R.string.alert)
                message(R.string.outdatedAddOn)
                positiveButton(R.string.dismiss)
                show()
            }
        }
        if (BuildConfig.apiVersion != globalUser.addOnVersion && BuildConfig.compatibleApiVersions.indexOf(
                globalUser.addOnVersion) == -1) {
            globalUser.validAddOnAPIVersion = false
            MaterialDialog(activity).apply {
                cornerRadius(10f)
                title(R.string.alert)
                message(R.string.urgentAppUpdate)
                cancelable(false)
                show()
            }
        }

    }


    // Searches for participants that can be added to a request and shows them in the dialog's
    // list. The query text is URL-encoded and the response is read as a JSONArray. Each result
    // becomes a ParticipantModel. The adapter receives onProgress and a callback that first shares
    // the selected entries through shareWithParticipants and then runs onFinish. On failure only
    // the loading indicator is hidden.
    fun searchRequestParticipants(
        dialog: MaterialDialog, searchText: String, requestId: String, globalUser: GlobalVariableClass?,
        shareWithParticipantsArray: ArrayList<Any?>?,
        picasso: Picasso?,
        onProgress: () -> Unit = {},
        onFinish: () -> Unit = {}
    ) {
        val fileName = "searchRequestParticipants"
        val list = ArrayList<Any?>()
        // The dialog's submit runs onProgress and then this: the share is sent before onFinish runs.
        val shareThenFinish = { shareWithParticipants(context!!, globalUser, requestId, shareWithParticipantsArray, {}, onFinish) }

        val recyclerView: RecyclerView =
            dialog.getCustomView().findViewById(R.id.customDialogRecyclerView)
        val aivIndicator: AVLoadingIndicatorView =
            dialog.getCustomView().findViewById(R.id.aiv_indicator)

        // Positional arguments: headers, file name, URL, method "GET" and response type "array".
        doPromise(
            context!!,
            mapOf(globalUser!!.userAuthentication),
            fileName,
            "${globalUser.baseUrl}/rest/servicedesk/1/customer/participants/$requestId/search?q=${Uri.encode(searchText)}",
            "GET",
            "array"
        ).success { result ->
            if (result.toString() != "[]") {
                // Iteration uses the file's JSONArray iterator, which reads each element with
                // getJSONObject, so a non-object element throws.
                for (i in result as JSONArray) {
                    list.add(
                        ParticipantModel(
                            globalUser,
                            i.opt("name").toString(),
                            i.opt("key").toString(),
                            i.opt("displayName").toString(),
                            i.opt("emailAddress").toString(),
                            i.opt("avatarUrls").toString(),
                            false,
                            this
                        )
                    )
                }

                // The list is built on the callback thread; only the adapter swap is posted to the
                // UI thread.
                context.runOnUiThread {
                    recyclerView.apply {
                        adapter = ShareWithParticipantsRecyclerViewAdapter(
                            this@UtilsClass,
                            this@UtilsClass.context,
                            picasso,
                            list,
                            shareWithParticipantsArray,
                            onProgress,
                            shareThenFinish,
                            dialog
                        )
                        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
                        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                    }
                }
            } else {
                context.runOnUiThread {
                    recyclerView.apply {
                        adapter = ShareWithParticipantsRecyclerViewAdapter(
                            this@UtilsClass,
                            this@UtilsClass.context,
                            picasso,
                            list,
                            shareWithParticipantsArray,
                            onProgress,
                            shareThenFinish,
                            dialog
                        )
                        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
                        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                    }
                }
            }
        }
            .fail {
                context.runOnUiThread {
                    aivIndicator.visibility = View.GONE
                }
            }
    }

    // Numeric id when present, otherwise the id as a string.
    fun getID(item: JSONObject): Any {
        // Resolves to an Int when "id" reads as a non-zero int, and to the id as a string
        // otherwise. Examples: {"id":7} gives 7, and {"id":"12"} gives 12 because optInt converts
        // numeric strings. {"id":"abc"} gives "abc", {"id":0} gives "0", and a missing id gives
        // "".
        return if (item.optInt("id", 0) != 0) {
            item.optInt("id", 0)
        } else {
            item.optString("id")
        }
    }

    // Opens a transition picker for one request. The dialog appears at once with its loading
    // indicator, then the license check runs, usually answered from the 24-hour cache. Only after
    // it passes are the transitions fetched and mapped to TransitionModel entries. A license
    // failure or a fetch failure hides the indicator, dismisses the dialog and shows a toast.
    // Transition_RecyclerView_Adapter handles a selection with onItemClick.
    fun transitionDialog(
        activity: FragmentActivity,
        userInfoModel: UserInfoModel,
        issueId: String,
        onItemClick: (TransitionModel, String) -> Unit
    ) {
        val dialog = MaterialDialog(activity).show {
            cornerRadius(10f)
            customView(R.layout.transition_dialog_layout)
        }

        val recyclerView: RecyclerView =
            dialog.getCustomView().findViewById(R.id.rv_transitions)
        val aivIndicator: AVLoadingIndicatorView =
            dialog.getCustomView().findViewById(R.id.aiv_indicator)

        val list = ArrayList<TransitionModel?>()
        aivIndicator.visibility = View.VISIBLE
        // checkLicence gets its empty default fileName, so the license request is exempt from the
        // add-on version gate.
        UtilsClass(activity).checkLicence(

            fun() {
                val db: AppDatabase =
                    Room.databaseBuilder(activity, AppDatabase::class.java, "user_info")
                        .build()

                // The transition response must carry a "values" array; each entry's "id" and
                // "name" fill the model.
                UtilsClass(activity).getTransitionData(activity, userInfoModel, issueId, {
                    for (item in it.optJSONArray("values")) {
                        // The maximum summary length is read from the first "jiraMetadata" entry
                        // only when three conditions hold: "expand" mentions "fields", the fields
                        // object's text mentions "summary", and the metadata array's text mentions
                        // "maxTextLength". Otherwise 255 is used. Example: metadata
                        // [{"value":{"maxTextLength":120}}] yields 120, while a value object
                        // without the key still yields 255.
                        list.add(
                            TransitionModel(
                                item.optInt("id"),
                                item.optString("name"),
                                if (item.optString("expand")
                                        .contains("fields") && item.optJSONObject("fields")
                                        .toString().contains("summary") && item.optJSONObject(
                                        "fields"
                                    ).optJSONObject("summary").optJSONArray("jiraMetadata")
                                        .toString().contains("maxTextLength")
                                ) item.optJSONObject("fields").optJSONObject("summary")
                                    .optJSONArray("jiraMetadata").optJSONObject(0)
                                    .optJSONObject("value").optInt(
                                        "maxTextLength",
                                        255
                                    ) else 255
                            )
                        )
                    }
                    // RecyclerView changes are posted to the UI thread from the promise callback.
                    activity.runOnUiThread {
                        aivIndicator.hide()
                        recyclerView.apply {
                            adapter = Transition_RecyclerView_Adapter(
                                activity,
                                list,
                                issueId,
                                userInfoModel,
                                onItemClick,
                                dialog
                            )
                            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)
                            addItemDecoration(
                                DividerItemDecoration(
                                    activity,
                                    DividerItemDecoration.VERTICAL
                                )
                            )
                        }
                    }
                }, {
                    // A fetch failure closes the whole dialog rather than leaving an empty list.
                    activity.runOnUiThread {
                        aivIndicator.hide()
                        dialog.dismiss()
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.getTransitionFailed),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                })

            },

            { _, _ ->
                activity.runOnUiThread {
                    aivIndicator.hide()
                    dialog.dismiss()
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.userLicenceError),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }, userInfoModel,
            Room.databaseBuilder(activity as AppCompatActivity, AppDatabase::class.java, "user_info").build()
                .userDao()
        )
    }

    // Fetches the transitions available for a request and passes on the body's JSONObject. The
    // X-ExperimentalApi header is sent alongside the user's authentication. doPromise receives
    // "RequestDetailsFragment" as its name. The local fileName only labels the logs in the catch,
    // which sees only exceptions thrown while the call is set up.
    fun getTransitionData(
        activity: FragmentActivity, userInfoModel: UserInfoModel,
        issueId: String,
        onSuccess: (JSONObject) -> Unit,
        onFailure: (Response) -> Unit
    ) {
        val fileName = "getTransitionData"
        try {
            doPromise(
                activity,
                mapOf(
                    userInfoModel.authentication,
                    "X-ExperimentalApi" to "opt-in"
                ),
                "RequestDetailsFragment",
                "${userInfoModel.url}/rest/servicedeskapi/request/$issueId/transition", "GET"
            ).success { result ->
                onSuccess(result as JSONObject)
            }.fail { exception ->
                onFailure(exception)
            }
        } catch (e: Exception) {
            writeLogs(activity, "", fileName, null, false, null, e)
            with(LogFileClass(activity)) {
                error("======> $fileName Exception")
                exception(e)
                error("======> $fileName Exception")
            }
        }
    }

    // Posts a models query to the customer models endpoint. With a globalUser, its authentication
    // and base URL are used. Without one, the request goes to baseUrl with no authentication
    // header. The success value is what doPromise resolves for the default "obj" type, a
    // JSONObject.
    fun getModelsAPI(
        activity: FragmentActivity?,
        globalUser: GlobalVariableClass? = null,
        baseUrl: String? = "",
        fileName: String,
        dataBodyString: String,
        isAuthorizationDialogIgnored: Boolean = false,
        onSuccess: (Any?) -> Unit,
        onFailure: (Response) -> Unit = {}
    ) {
        if (globalUser != null) {
            doPromise(
                activity!!,
                mapOf(
                    globalUser.userAuthentication,
                    "Content-Type" to "application/json"
                ), fileName,
                "${globalUser.baseUrl}/rest/servicedesk/1/customer/models",
                "POST",
                dataBodyString = dataBodyString
            )
                .success { result ->
                    onSuccess(result)
                }
                .fail { exception ->
                    onFailure(exception)
                }
        } else {
            doPromise(
                activity!!,
                mapOf(
                    "Content-Type" to "application/json"
                ), fileName,
                "${baseUrl}/rest/servicedesk/1/customer/models",
                "POST",
                dataBodyString = dataBodyString
            )
                .success { result ->
                    onSuccess(result)
                }
                .fail { exception ->
                    onFailure(exception)
                }
        }
    }

    // Styles and shows the share dialog, then runs onTextChanged at once to fill the list. Cloud
    // users start with the query "a" and server users with an empty query. Later typing goes to
    // onQueryTextChangeListener.
    fun shareWith(
        activity: FragmentActivity,
        dialog: MaterialDialog,
        globalUser: GlobalVariableClass?,
        onTextChanged: (String) -> Unit,
        onQueryTextChangeListener: (String) -> Unit
    ) {
        // The custom layout scrolls and has no vertical padding; the cancel button and taps
        // outside both dismiss the dialog.
        dialog.cornerRadius(10f)
            .customView(R.layout.custom_dialog_layout, scrollable = true, noVerticalPadding = true)
            .negativeButton(
                text = activity.getString(R.string.cancel)
            ) {
                it.dismiss()
            }
            .cancelOnTouchOutside(true).show()

        if (globalUser!!.isCloud) {
            onTextChanged.invoke("a")
        } else onTextChanged.invoke("")


        val searchView =
            dialog.getCustomView().findViewById<SearchView>(R.id.customDialogSearchView)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {

                // Returning false leaves submit handling to the SearchView itself.
                return false
            }

            // newText is forced non-null. Each change schedules a dismissal 150 seconds later
            // without cancelling earlier ones, so the dialog closes 150 seconds after the first
            // change.
            override fun onQueryTextChange(newText: String?): Boolean {
                newText!!.let {
                    Handler(Looper.getMainLooper()).postDelayed({ dialog.dismiss() }, 150000L)
                    onQueryTextChangeListener(it)
                }

                return false
            }
        })
    }

    fun onTextChanged(
        searchText: String, activity: FragmentActivity,
        dialog: MaterialDialog?,
        issueId: String?,
        globalUser: GlobalVariableClass?,
        shareWithParticipantsArray: ArrayList<Any?>?,
        picasso: Picasso?,
        onProgress: () -> Unit,
        onSuccess: () -> Unit
    ) {
        // Delegates to a new UtilsClass bound to activity, because searchRequestParticipants reads
        // the instance's activity. dialog, issueId and globalUser are forced non-null here.
        UtilsClass(activity).searchRequestParticipants(
            dialog!!,
            searchText,
            issueId!!,
            globalUser!!,
            shareWithParticipantsArray,
            picasso,
            onProgress = { onProgress() },
            onFinish = { onSuccess() }
        )
    }

    /**
     * Adds the selected participants to the request: user identifiers (String) and organisation
     * ids (Int). Server uses "share" with "usernames", cloud "add" with "accountIds".
     */
    fun shareWithParticipants(
        activity: FragmentActivity,
        globalUser: GlobalVariableClass?,
        issueId: String,
        participants: ArrayList<Any?>?,
        onProgress: () -> Unit = {},
        onFinish: () -> Unit = {}
    ) {
        // onProgress runs before the request is sent. String entries go into the user list and Int
        // entries into the organisation list; entries of any other type are dropped. Example on
        // cloud: ["u1", 5] gives {"accountIds":["u1"],"organisationIds":[5]}. The PUT takes the
        // raw-body branch with response type "none". onFinish runs on the UI thread after both
        // success and failure; a failure is also logged and shown in a toast.
        onProgress()
        doPromise(
            activity,
            mapOf(globalUser!!.userAuthentication, "Content-Type" to "application/json"),
            "shareWithParticipants",
            "${globalUser.baseUrl}/rest/servicedesk/1/customer/participants/$issueId/${if (globalUser.isCloud) "add" else "share"}",
            "PUT",
            "none",
            dataBodyString = JSONObject()
                .put(if (globalUser.isCloud) "accountIds" else "usernames", JSONArray(participants.orEmpty().filterIsInstance<String>()))
                .put("organisationIds", JSONArray(participants.orEmpty().filterIsInstance<Int>()))
                .toString()
        ).success {
            activity.runOnUiThread { onFinish() }
        }.fail {
            writeLogs(activity, "", "shareWithParticipants", it, true)
            activity.runOnUiThread {
                onFinish()
                Toast.makeText(activity, activity.getString(R.string.unableToConnect), Toast.LENGTH_LONG).show()
            }
        }
    }

    // Shares the request's portal link as plain text through the system chooser. The link is the
    // base URL plus /servicedesk/customer/portal/{portalId}/{issueId}. A null globalUser or base
    // URL throws at the !!.
    fun shareTicketLink(
        activity: FragmentActivity,
        globalUser: GlobalVariableClass?,
        portalId: String,
        issueId: String
    ) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, "${globalUser?.baseUrl!!}/servicedesk/customer/portal/$portalId/$issueId")
        shareIntent.type = "text/plain"
        activity.startActivity(Intent.createChooser(shareIntent, null))
    }

    // Puts the issue id on the clipboard, using the id itself as the clip label, then confirms
    // with a toast.
    fun copyKeyToClipBord(activity: FragmentActivity, issueId: String) {
        val clipboard: ClipboardManager =
            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newPlainText(issueId, issueId)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(activity, activity.getString(R.string.copied), Toast.LENGTH_LONG).show()
    }

    // Turns notifications for one request on with PUT or off with DELETE, both sent to the same
    // subscription URL. The PUT has no pairs and an empty body, so it takes the raw-body branch.
    // Response type "none" makes the success value the raw FuelJson. A new UtilsClass is enough,
    // because doPromise uses only the activity passed in.
    fun notifyAction(
        notifyValue: Boolean,
        activity: FragmentActivity?,
        globalUser: GlobalVariableClass?,
        issueType: String,
        onSuccess: (Any?) -> Unit,
        onFailure: (Response) -> Unit
    ) {
        val fileName = "RequestDetailsFragment"
        val method = if (notifyValue) "PUT" else "DELETE"

        UtilsClass().doPromise(
            activity!!,
            responseType = "none",
            headers = mapOf(
                globalUser?.userAuthentication!!,
                "Content-Type" to "application/json"
            ),
            fileName = fileName,
            method = method,
            url = "${globalUser.baseUrl}/rest/servicedesk/1/customer/notification/subscription/${issueType}"
        )
            .success { result ->
                onSuccess(result)
            }
            .fail { exception ->
                onFailure(exception)
            }
    }

    // Fetches the request details model, which lists the actions the portal offers for a request.
    // Example body for portal "1" and request "k1":
    // {"models":["reqDetails"],"options":{"portalId":"1","reqDetails":{"key":"k1"}}}.
    fun getAvailableActions(
        activity: FragmentActivity?,
        globalUser: GlobalVariableClass?, portalId: String, issueId: String,
        onSuccess: (Any?) -> Unit,
        onFailure: (Response) -> Unit
    ) {
        val fileName = "PortalsFragment"

        UtilsClass().doPromise(
            activity!!,
            mapOf(
                globalUser?.userAuthentication!!,
                "Content-Type" to "application/json"
            ), fileName,
            "${globalUser.baseUrl}/rest/servicedesk/1/customer/models",
            "POST",
            dataBodyString = JSONObject()
                .put(
                    "models",
                    JSONArray(arrayListOf("reqDetails"))
                )
                .put(
                    "options",
                    JSONObject()
                        .put("portalId", portalId)
                        .put(
                            "reqDetails", JSONObject()
                                .put("key", issueId)
                        )
                ).toString()

        ).success { result ->
            onSuccess(result)

        }.fail {
            onFailure(it)

        }
    }

    fun getDetails(
        activity: FragmentActivity?,
        globalUser: GlobalVariableClass,
        portalId: String,
        issueId: String,
        onInsightSuccess: (Any?, Any?) -> Unit,
        onInsightFailure: (Any?) -> Unit,
        onFailure: (Response) -> Unit
    ) {
        // Loads request details through getModelsAPI with the body from getDataBodyString. The
        // result is passed on as the first argument of onInsightSuccess, with null as the second.
        UtilsClass().getModelsAPI(
            activity!!,
            fileName = "RequestDetailsFragment",
            dataBodyString = getDataBodyString(portalId, issueId, globalUser),
            globalUser = globalUser,
            onSuccess = { result ->
                onInsightSuccess(result, null)
            },
            onFailure = { onFailure(it) }
        )
    }

    private fun getDataBodyString(
        portalId: String,
        issueId: String,
        globalUser: GlobalVariableClass
    ): String {
        // Both variants ask for "reqDetails" and "portal", keyed by portal and request. Cloud also
        // asks for "portalWebFragments" on the VIEW_REQUEST page, passing issueId as its
        // requestTypeId.
        return if (globalUser.isCloud) {
            JSONObject()
                .put(
                    "models",
                    JSONArray(arrayListOf("reqDetails", "portal", "portalWebFragments"))
                )
                .put(
                    "options",
                    JSONObject()
                        .put("portalId", portalId)
                        .put(
                            "reqDetails", JSONObject()
                                .put("key", issueId)
                        )
                        .put(
                            "portal", JSONObject()
                                .put("id", portalId)
                        )
                        .put(
                            "portalWebFragments", JSONObject()
                                .put("portalId", portalId)
                                .put("requestTypeId", issueId)
                                .put("portalPage", "VIEW_REQUEST")
                        )
                ).toString()
        } else {
            JSONObject()
                .put(
                    "models",
                    JSONArray(arrayListOf("reqDetails", "portal"))
                )
                .put(
                    "options",
                    JSONObject()
                        .put("portalId", portalId)
                        .put(
                            "reqDetails", JSONObject()
                                .put("key", issueId)
                        )
                        .put(
                            "portal", JSONObject()
                                .put("id", portalId)
                        )
                ).toString()
        }
    }


    // Posts an update-progress notification under id 1 on the "updateProgress" channel. Each call
    // starts a new thread. Example: 50 of 200 bytes shows 25%, and the thread ends after one
    // second. 200 of 200 shows 100%, then replaces it with the completed text and no bar. When
    // bytesDownloaded already exceeds the total, the loop is skipped and only the completed
    // message is posted.
    fun notificationProgressBarBuilder(context: AppCompatActivity, bytesDownloaded: Long, totalBytesToDownload: Long) {
        val notificationManager = context
                .getSystemService(AppCompatActivity.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "updateProgress"
        // Android keeps a single channel per id, so creating it on every call registers it only
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(channelId, context.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.updating), NotificationManager.IMPORTANCE_LOW))
        }
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
        notificationBuilder.setContentTitle(context.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.updating))
                .setContentText(context.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.updateProgress)).setSmallIcon(com.infosysta.mobile.mfjsdp.autohall.R.drawable.download)

        Thread(Runnable {
            // Each call makes one pass that posts its percentage; the thread then ends, and only
            // when bytesDownloaded has reached the total does it go on to post the completed
            // message.
            while (bytesDownloaded <= totalBytesToDownload) {
                val fr = bytesDownloaded.toFloat() / totalBytesToDownload
                val pr = (fr * 100).toInt()
                // progress is a percentage, so the maximum is 100
                notificationBuilder.setProgress(100, pr, false)
                val NOTIFICATION_ID = 1
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
                try {
                    Thread.sleep(1000)
                } catch (ie: InterruptedException) {
                    // An interrupt is logged; it does not end the thread early.
                    val lfc = LogFileClass(context)
                    lfc.error("======> notificationProgressBarBuilder Exception")
                    lfc.exception(ie)
                    lfc.error("======> notificationProgressBarBuilder Exception")
                }
                if (bytesDownloaded < totalBytesToDownload) return@Runnable else break

            }
            notificationBuilder.setContentText(context.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.updateCompleted))
                    .setProgress(0, 0, false)
            val NOTIFICATION_ID = 1
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
        }).start()
    }
    // Logs in with a form POST of os_username, os_password and os_cookie, storing session cookies
    // because isLogin is set. No authentication header is sent. A response with "loginSucceeded"
    // true continues to onSuccessFullLoggedIn; anything else tries the JSON authenticate endpoint
    // with email and password. A failure of the first POST goes to LoginFailureHandler and a
    // failure of the second to LoginFailureResponseHandler, both with onLoginFail.
    fun doLogin(activity: AppCompatActivity, fileName: String, baseUrl: String, userName: String, password: String, onLoginSuccess: () -> Unit,
                onLoginException: () -> Unit = {}, onLoginModelFail: (Response) -> Unit = {}, onLoginFail: () -> Unit = {}) {
        val utilsClass = UtilsClass()

        val url = baseUrl + "/servicedesk/customer/user/login"
        val params = arrayListOf<Pair<String, Any>>("os_username" to userName, "os_password" to password, "os_cookie" to "true")

        utilsClass.doPromise(activity, fileName = fileName, url = url, method = "POST",
                dataArray = params, isLogin = true)

                .success { result ->
                    val responseResult = (result as JSONObject).optBoolean("loginSucceeded", false)
                    if (responseResult) {
                        onSuccessFullLoggedIn(activity, userName, baseUrl, password, onLoginException, onLoginSuccess, onLoginModelFail)

                    } else {
                        // Portal login did not succeed: try the JSD login authentication endpoint
                        val oAuthUtilsClass = UtilsClass()

                        val headers = mapOf("Content-Type" to "application/json")

                        val OAuthUrl = "$baseUrl/jsd-login/v1/authentication/authenticate"
                        val OAuthParams: String = JSONObject()
                                .put("email", userName)
                                .put("password", password)
                                .toString()
                        // Response type "none" resolves with the raw body;
                        // doLoginAuthenticatedHandler decides what happens next.
                        oAuthUtilsClass.doPromise(activity, fileName = fileName, responseType = "none",
                                headers = headers, url = OAuthUrl, method = "POST", dataBodyString = OAuthParams, isLogin = true)
                                .success(doLoginAuthenticatedHandler(this, activity, userName, baseUrl, password, onLoginException, onLoginSuccess, onLoginModelFail))
                                .fail(LoginFailureResponseHandler(activity, onLoginFail))
                    }
                }
                .fail(LoginFailureHandler(activity, onLoginFail))
    }

    // Loads the "user" and "organisations" models, sending the cookies that setCookies saved
    // during login as the Cookie header. It must therefore run after a login that stored them;
    // with none stored the header value is empty. LoginSuccessHandler receives the credentials and
    // this instance, and LoginModelFailHandler receives onLoginModelFail.
    internal fun onSuccessFullLoggedIn(activity: AppCompatActivity, userName: String, baseUrl: String, password: String,
                                       onLoginException: () -> Unit, onLoginSuccess: () -> Unit, onLoginModelFail: (Response) -> Unit) {
        val utilsClass = UtilsClass()

        val preferences = activity.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)

        val header = mapOf("Cookie" to preferences.getString("headerCookies", "")!!,
                "Content-Type" to "application/json")
        val url = "$baseUrl/rest/servicedesk/1/customer/models"
        val params: String = JSONObject()
                .put("models", JSONArray().put("user").put("organisations"))
                .toString()
        utilsClass.doPromise(activity, fileName = "LoginActivity", headers = header, url = url,
                method = "POST", dataBodyString = params)
                .success(LoginSuccessHandler(activity, onLoginException, userName, baseUrl, password, this, onLoginSuccess))
                .fail(LoginModelFailHandler(activity, onLoginModelFail))
    }

    // Posts dataBodyString to baseUrl, which is used as the full endpoint rather than a base. The
    // success value goes through getNFeedFieldsDataSuccessHandler to onSuccess.
    fun getNFeedFieldsData(activity: AppCompatActivity, fileName: String = "ScreenFields", baseUrl: String, headers: Map<String, String>,
                           dataBodyString: String, onSuccess: (JSONObject) -> Unit,
                           onFail: (Response) -> Unit = {}) {
        val utilsClass = UtilsClass()
        utilsClass.doPromise(activity, fileName = fileName, headers = headers, url = baseUrl, method = "POST",
                dataBodyString = dataBodyString)
                .success(getNFeedFieldsDataSuccessHandler(onSuccess))
                .fail(InsightFieldsFailure(onFail))
    }

    // Same as the server variant, but as a GET with no body.
    fun getNFeedFieldsDataCloud(activity: AppCompatActivity, fileName: String = "ScreenFields", baseUrl: String, headers: Map<String, String>,
                                onSuccess: (JSONObject) -> Unit, onFail: (Response) -> Unit = {}) {
        val utilsClass = UtilsClass()
        utilsClass.doPromise(activity, fileName = fileName, headers = headers, url = baseUrl, method = "GET")
                .success(getNFeedFieldsDataCloudSuccessHandler(onSuccess))
                .fail(InsightFieldsFailure(onFail))
    }

    // Builds the value object for fields whose ids appear in directParent. For each parent id
    // every field is checked, and a match is written under its fieldId. A later match for the same
    // id replaces the earlier one, and ids that match no field add nothing. Select-type values are
    // wrapped as an array holding one JSON string: selectedID "10" gives
    // ["{\"inputValues\":[\"10\"]}"]. Text and date values go in as a one-element array of the raw
    // value, and radio ids as their string. Read-only fields are written only when they hold an
    // id, using the first.
    fun getNFeedFormData(directParent: JSONArray?, fieldsArray: ArrayList<Any>?): JSONObject {
        var fields: JSONObject = JSONObject()
        // A null or empty directParent returns an empty object. fieldsArray is forced only once
        // there is a parent id to look up.
        if (directParent != null) {
            if (directParent.length() > 0) {
                for (index in 0 until directParent.length()) {
                    for (index2 in 0 until fieldsArray!!.size) {
                        when (fieldsArray[index2]) {
                            is MultilineTextField ->
                                if ((fieldsArray[index2] as MultilineTextField).fieldId == directParent.getString(index)) {
                                    fields.put((fieldsArray[index2] as MultilineTextField).fieldId,
                                            JSONArray().put((fieldsArray[index2] as MultilineTextField).value))
                                }
                            is SingleSelectField ->
                                if ((fieldsArray[index2] as SingleSelectField).fieldId == directParent.getString(index)) {
                                    fields.put((fieldsArray[index2] as SingleSelectField).fieldId!!,
                                            JSONArray().put(JSONObject()
                                                    .put("inputValues", JSONArray().put((fieldsArray[index2] as SingleSelectField).selectedID)).toString()))
                                }
                            is DateTimeField ->
                                if ((fieldsArray[index2] as DateTimeField).fieldId == directParent.getString(index)) {
                                    fields.put((fieldsArray[index2] as DateTimeField).fieldId!!,
                                            JSONArray().put((fieldsArray[index2] as DateTimeField).value))
                                }
                            is SingleUserPickerField ->
                                if ((fieldsArray[index2] as SingleUserPickerField).fieldId == directParent.getString(index)) {
                                    fields.put((fieldsArray[index2] as SingleUserPickerField).fieldId!!,
                                            JSONArray().put(JSONObject()
                                                    .put("inputValues", JSONArray().put((fieldsArray[index2] as SingleUserPickerField).selectedID)).toString()))
                                }
                            is MultiUserPickerField ->
                                if ((fieldsArray[index2] as MultiUserPickerField).fieldId == directParent.getString(index)) {
                                    fields.put((fieldsArray[index2] as MultiUserPickerField).fieldId!!,
                                            JSONArray().put(JSONObject()
                                                    .put("inputValues", JSONArray().put((fieldsArray[index2] as MultiUserPickerField).selectedID)).toString()))
                                }
                            is LabelField ->
                                if ((fieldsArray[index2] as LabelField).fieldId == directParent.getString(index)) {
                                    fields.put((fieldsArray[index2] as LabelField).fieldId!!,
                                            JSONArray().put(JSONObject()
                                                    .put("inputValues", JSONArray().put((fieldsArray[index2] as LabelField).selectedID)).toString()))
                                }
                            is MultiSelectField ->
                                if ((fieldsArray[index2] as MultiSelectField).fieldId == directParent.getString(index)) {
                                    fields.put((fieldsArray[index2] as MultiSelectField).fieldId!!,
                                            JSONArray().put(JSONObject()
                                                    .put("inputValues", JSONArray().put((fieldsArray[index2] as MultiSelectField).selectedIDs)).toString()))
                                }
                            is CheckBoxesField ->
                                if ((fieldsArray[index2] as CheckBoxesField).fieldId == directParent.getString(index)) {
                                    // Checkbox ids are converted to strings, and the whole list is
                                    // put as a single element of the array.
                                    val selectedIds: ArrayList<String> = arrayListOf()
                                    for (x in 0 until (fieldsArray[index2] as CheckBoxesField).selectedID.size) {
                                        selectedIds.add((fieldsArray[index2] as CheckBoxesField).selectedID[x].toString())
                                    }
                                    fields.put((fieldsArray[index2] as CheckBoxesField).fieldId!!,
                                            JSONArray().put(selectedIds))
                                }
                            is RadioSelectField ->
                                if ((fieldsArray[index2] as RadioSelectField).fieldId == directParent.getString(index)) {
                                    fields.put((fieldsArray[index2] as RadioSelectField).fieldId!!,
                                            JSONArray().put("${(fieldsArray[index2] as RadioSelectField).selectedID}"))
                                }
                            is ReadOnlyTextField ->
                                if ((fieldsArray[index2] as ReadOnlyTextField).fieldId == directParent.getString(index)) {
                                    val ids: ArrayList<String> = (fieldsArray[index2] as ReadOnlyTextField).selectedIds
                                    if (ids.size > 0)
                                        fields.put((fieldsArray[index2] as ReadOnlyTextField).fieldId,
                                                JSONArray().put(JSONObject()
                                                        .put("inputValues", JSONArray().put(ids[0])).toString()))
                                }
                        }
                    }
                }
            }
        }
        return fields
    }

    // Searches request types matching searchQuery, up to resultLimit results. A serviceDeskID of 0
    // drops the desk filter and searches every desk. Like getApiFieldsPromise it calls Fuel
    // directly, skipping the add-on version gate, and KbArticleResponseHandler settles the
    // deferred.
    fun getRequestsTypesForKbArticles(activity: FragmentActivity?, baseUrl: String, searchQuery: String, serviceDeskID: Int, fileName: String,
                                      resultLimit: Int = 20, globalUser: GlobalVariableClass): Promise<JSONObject, Exception> {
        val deferred = deferred<JSONObject, Exception>()
        val url: String = if (serviceDeskID != 0) {
            "$baseUrl/rest/servicedesk/search/1/search/request-type?query=${Uri.encode(searchQuery)}&resultLimit=$resultLimit&serviceDeskId=$serviceDeskID"
        } else {
            "$baseUrl/rest/servicedesk/search/1/search/request-type?query=${Uri.encode(searchQuery)}&resultLimit=$resultLimit"
        }
        val header = globalUser.userAuthentication
        // searchQuery is URL-encoded before it is inserted into the URL.
        url.httpGet().header(header).responseJson(KbArticleResponseHandler(deferred, activity, url, fileName, this))
        return deferred.promise
    }



    fun getKbSearchResult(
        activity: FragmentActivity?,
        baseUrl: String,
        searchQuery: String,
        fileName: String,
        resultsPerPage: Int = 20,
        pageNumber: Int = 1,
        projectId: String = "",
        globalUser: GlobalVariableClass,
    ): Promise<JSONObject, Exception> {

        // Settled from result.fold. A JSONObject body resolves; a failed request, or a body that
        // is not an object, rejects with the exception.
        val returnValue: Deferred<JSONObject, Exception> = deferred()

        // A project id selects the project-scoped search; without one, cloud and server use
        // different shared-portal endpoints, and the cloud one ignores paging. The query text is
        // URL-encoded.
        val kbQuery = if (projectId.isNotEmpty()) {
            "$baseUrl/rest/servicedesk/knowledgebase/latest/articles/search?project=$projectId&resultsPerPage=$resultsPerPage&pageNumber=$pageNumber&query=${Uri.encode(searchQuery)}"
        } else {
            if (globalUser.isCloud) {
                "$baseUrl/rest/servicedesk/1/servicedesk/sharedportal/kb/articles?query=${Uri.encode(searchQuery)}"
            } else {
                "$baseUrl/rest/servicedesk/knowledgebase/latest/articles/shared/search?resultsPerPage=$resultsPerPage&pageNumber=$pageNumber&query=${Uri.encode(searchQuery)}"
            }
        }

        // The user's authentication header is the only header sent, and Fuel's own result alone
        // decides between success and failure.
        kbQuery.httpGet().header(globalUser.userAuthentication)
            .responseJson { _, _, result ->
                result.fold(
                    { data -> try { returnValue.resolve(data.obj()) } catch (e: Exception) { returnValue.reject(e) } },
                    { error -> returnValue.reject(error) }
                )
            }

        return returnValue.promise
    }

    fun getKbArticles(
        activity: FragmentActivity?,
        baseUrl: String,
        searchQuery: String,
        serviceDeskID: Int,
        fileName: String,
        resultLimit: Int = 20,
        pageNumber: Int = 1,
        projectId: String = "",
        globalUser: GlobalVariableClass,
        onSuccess: (JSONObject, JSONObject) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        // Starts both searches and waits for both, and all() fails as soon as either one fails.
        // it.first() is the request-type result and it.last() the article result, following the
        // argument order. resultLimit also serves as the article page size.
        all(
            getRequestsTypesForKbArticles(activity, baseUrl, searchQuery, serviceDeskID, fileName, resultLimit, globalUser),
            getKbSearchResult(activity, baseUrl, searchQuery, fileName, resultLimit, pageNumber, projectId, globalUser)
        ).success {
            onSuccess(it.first(), it.last())
        }.fail {
            onFailure(it)
        }
    }

    // Builds the mixed list behind the knowledge-base search screen. A first load adds a "send
    // request about" header, one RequestListModel per request type, an "articles" header and one
    // KnowledgeBaseArticlesModels per article. A load-more call (isLoadMore true) appends only
    // articles, keeping the existing headers and types. The given list is changed in place and
    // returned as the same instance.
    fun buildKbArticlesAdapter(
        activity: FragmentActivity,
        requestsTypesForKbArticles: JSONObject?,
        kbArticles: JSONObject?,
        userInfoModel: UserInfoModel,
        arrayItems: ArrayList<Any> = ArrayList(),
        isLoadMore: Boolean = false
    ): ArrayList<Any> {

        if (requestsTypesForKbArticles != null && !isLoadMore) {
            arrayItems.apply {
                add(
                    RequestGroupModel(
                        requestGroupName = activity.getString(R.string.sendRequestAbout),
                        requestDescription = "",
                        backgroundColor = "#EFEFEF"
                    )
                )

                val results = requestsTypesForKbArticles.optJSONArray("requestTypes")
                results?.let {
                    for (i in 0 until it.length()) {
                        val `object` = it.getJSONObject(i)
                        // Request types use "portalName" as the title and "description" as the
                        // subtitle. issueType is stored in the portalId slot, and serviceDeskId is
                        // set to 0.
                        val requestTypeId = `object`.optInt("id", 0)
                        val requestName = `object`.optString("portalName", "")
                        val requestSubName = `object`.optString("description", "")
                        val iconUrl = getRequestTypeImage(activity, `object`, userInfoModel)
                        val issueType = `object`.optInt("issueType")

                        add(
                            RequestListModel(
                                requestId = requestTypeId,
                                title = requestName,
                                description = requestSubName,
                                requestImage = iconUrl,
                                portalId = issueType,
                                serviceDeskId = 0,
                                data = `object`
                            )
                        )
                    }
                }
            }
        }

        kbArticles?.let {
            with(arrayItems) {

                if (!isLoadMore) {
                    add(
                        RequestGroupModel(
                            requestGroupName = activity.getString(R.string.articles),
                            requestDescription = "",
                            backgroundColor = "#EFEFEF"
                        )
                    )
                }

                val results = it.optJSONArray("results")
                results?.let {
                    for (i in 0 until it.length()) {
                        val `object` = it.getJSONObject(i)
                        val requestTypeId = `object`.optInt("id", 0)
                        // Titles may arrive with an escaped ampersand, so "&amp;" is turned back
                        // into "&" before display.
                        val requestName = `object`.optString("title", "").replace("&amp;", "&")
                        val requestSubName = `object`.optString("portalName", "")
                        // "bodyTextHighlights" is the article's highlighted excerpt and becomes
                        // its description.
                        val urlHighlighted = `object`.optString("bodyTextHighlights", "")
                        val kbArticleURL = getKBArticlesURL(`object`, userInfoModel)

                        add(
                            KnowledgeBaseArticlesModels(
                                id = requestTypeId,
                                articleTitle = requestName,
                                articlePortalName = requestSubName,
                                articleDescription = urlHighlighted,
                                articleLink = kbArticleURL
                            )
                        )
                    }
                }
            }

        }

        return arrayItems
    }

    // Resolves the link opened for an article. On cloud it prefers "confluencePageUrl", then
    // "url", then "appLinkUrl". The fallback applies only when neither of the first two exists,
    // and since "url" is then absent it equals "appLinkUrl". Server always joins "appLinkUrl" and
    // "url": "A" and "/p/1" give "A/p/1".
    private fun getKBArticlesURL(kbArticlesItems: JSONObject, userInfoModel: UserInfoModel): String {
        return if (userInfoModel.isCloud!!) {
            kbArticlesItems.optString("confluencePageUrl", kbArticlesItems.optString("url",
                kbArticlesItems.optString("appLinkUrl", "")
                        + kbArticlesItems.optString("url", "")
            ))
        } else {
            kbArticlesItems.optString(
                "appLinkUrl", ""
            ) + kbArticlesItems.optString("url", "")
        }
    }

    fun getDetailsData(
        activity: FragmentActivity,
        globalUser: GlobalVariableClass?,
        portalId: String?,
        issueId: String?,
        onDetailsSuccess: (JSONObject, JSONArray, JSONObject) -> Unit,
        onDetailsFail: (Response) -> Unit
    ) {

        // Unpacks getDetails for screens that expect three values: the details object plus an
        // empty array and an empty object. All four ids are forced non-null.
        getDetails(
            activity, globalUser!!, portalId!!, issueId!!,
            { details, _ -> onDetailsSuccess(details as JSONObject, JSONArray(), JSONObject()) },
            { onDetailsSuccess(JSONObject(), JSONArray(), JSONObject()) },
            { response -> onDetailsFail(response) }
        )

    }

    // Loads imageURL into imageContainer, scaled to fit and center-cropped, with placeholderIcon
    // shown while loading and on error. A null picasso does nothing, and neither callback runs.
    // Otherwise Picasso's Callback forwards to onSuccess or onFailure.
    fun loadPicassoImage(
        activity: FragmentActivity?,
        imageURL: String,
        placeholderIcon: Int,
        errorMessage: String,
        imageContainer: ImageView?,
        picasso: Picasso?,
        globalUser: GlobalVariableClass?,
        onFailure: (exception: Exception) -> Unit = {},
        onSuccess: () -> Unit = {}
    ) {
        val loadPicassoImageCallback = object : Callback {
            override fun onSuccess() {
                onSuccess.invoke()
            }

            override fun onError(e: Exception) {
                onFailure(e)
            }
        }

        picasso?.load(imageURL)
            ?.fit()
            ?.centerCrop()
            ?.placeholder(placeholderIcon)
            ?.error(placeholderIcon)
            ?.into(imageContainer, loadPicassoImageCallback)
    }

    companion object {

        fun getScreenWidthFragment(context: Context): Int {
            // The context must be an AppCompatActivity; the result is the default display's width
            // in pixels.
            val displayMetrics = DisplayMetrics()
            ((context as AppCompatActivity).windowManager.defaultDisplay.getMetrics(displayMetrics))
            return displayMetrics.widthPixels
        }

        /**
         * Shows and opens an animated search toolbar, and delivers its text to onTextChanged with
         * a one-second debounce. Each query change stores the text and time, cancels any pending
         * delivery, and posts a new one 1000 ms later on the main thread, so only the last text of
         * a burst arrives. Example: changes at 0 and 400 ms cancel the first post; the run at 1400
         * ms sees 1400 > 400 + 1000 − 500 and delivers the latest text. Clearing the text also
         * posts, so an empty string is delivered too.
         */
        fun applySearchField(
            searchView: SearchAnimationToolbar,
            searchHint: String,
            onTextChanged: (text: String) -> Unit,
            onCollapse: () -> Unit = {},
            onClear: (() -> Unit)? = null,
            swipeRefreshLayout: SwipeRefreshLayout? = null
        ) {
            // Debouncer
            val dueTime: Long = 1000
            val handler = Handler(Looper.getMainLooper())
            // These locals are captured by both the runnable and the listener, so they keep the
            // latest query and its time between changes.
            var estimatedTime = 0L
            var kbSearchText = ""

            val runnable =
                Runnable {
                    // Delivery needs more than half the delay to have passed since the last
                    // change; a run posted 1000 ms after that change normally meets this.
                    if (System.currentTimeMillis() > estimatedTime + dueTime - 500) {
                        onTextChanged(kbSearchText)
                    }
                }

            searchView.apply {
                // SEARCH LISTENER
                searchHint?.let {
                    setSearchHint(it)
                }
                visibility = View.VISIBLE
                val handler1 = Handler(Looper.getMainLooper())
                // The search field is opened 100 ms after the toolbar becomes visible.
                handler1.postDelayed(
                    {
                        onSearchIconClick()
                    },
                    100
                )
                setOnSearchQueryChangedListener(object : SearchAnimationToolbar.OnSearchQueryChangedListener {

                    override fun onPless(query: String?) {
                    }

                    override fun onQueryChanged(query: String?) {
                        if (query != null && query.isNotEmpty()) {
                            estimatedTime = System.currentTimeMillis()
                            kbSearchText = query
                            handler.removeCallbacks(runnable)
                            handler.postDelayed(runnable, dueTime)
                        } else {
                            kbSearchText = query ?: ""
                            handler.removeCallbacks(runnable)
                            handler.postDelayed(runnable, dueTime)
                        }
                    }

                    override fun onSpeakButtonClicked() {
                    }

                    override fun onSearchTextChanged(query: String?) {
                    }

                    override fun onSearchStopped(query: String?) {
                    }

                    override fun onSearchCleared() {
                        // A clear runs onClear only when one was given.
                        if (onClear != null) {
                            onClear()
                        }
                    }

                })

                // EXPAND ANIMATION
                val expandMenuItem =
                    searchToolbar.menu.findItem(R.id.lib_search_toolbar_action_filter_search)

                MenuItemCompat.setOnActionExpandListener(
                    expandMenuItem,
                    object : MenuItemCompat.OnActionExpandListener {
                        // Collapsing the search re-enables the swipe refresh layout when one was
                        // given, then runs onCollapse; returning true lets the menu item collapse.
                        override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                            swipeRefreshLayout?.isEnabled = true
                            onCollapse()
                            return true
                        }

                        override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                            return true
                        }
                    }
                )
            }
        }

        fun getImage(iconId: String?, context: Context): String {
            // Returns an avatar path relative to the server, starting at /servicedesk. When the
            // app_name resource equals the one name tested here, the avatar type is "issuetype";
            // for every other app it is "SD_REQTYPE".
            if (context.getString(omrecorder.R.string.app_name) != "Sanaplex") {
                return "/servicedesk/customershim/secure/viewavatar?avatarType=SD_REQTYPE&avatarId=${iconId}&format=png"
            } else {
                return "/servicedesk/customershim/secure/viewavatar?avatarType=issuetype&avatarId=${iconId}&format=png"
            }
        }

        fun authentication(
            userName: String = "",
            password: String = "",
            charset: Charset = StandardCharsets.ISO_8859_1
        ): String {
            // Builds a Basic authorization value: user name and password, encoded with the given
            // charset, then Base64 without line breaks. Example: "u" and "p" join as "u:p", whose
            // bytes encode to "dTpw", giving "Basic dTpw". With the default ISO-8859-1 charset,
            // characters it cannot represent are replaced before encoding.
            val login = "$userName:$password"
            val base64Login = Base64.encodeToString(login.toByteArray(charset), Base64.NO_WRAP)

            return "Basic $base64Login"
        }

/**
 * Companion helpers for error handling, logging, version checks,
 * permission requests, tooltips and file sharing.
 */

        /**
         * This method get the response from the server and displays message according the status code received
         * @param context: Context of the activity
         * @param response: Response received from the server
         * @param emptyStateID: If the api is getting data from server to be shown in the recycleView then pass emptyState ID.
         * @param globalUser: Instance of the globalUser class containing all the data required
         */
        fun errorHandler(context: Context, itemsCount: Int, apiCall: String, response: Response, emptyStateID: ProgressConstraintLayout?, globalUser: GlobalVariableClass?, restartAPI: () -> Unit) {
            // With no items on screen, the error replaces the list as an empty state; otherwise an
            // alert dialog appears over the existing content. Status -1 and any unlisted status
            // show the no-connection state, and 401 shows the authorization state. A 403 on cloud
            // shows the sign-out dialog; on server it logs in again with the stored credentials
            // and passes restartAPI as the login success callback. A 404 shows a permission state
            // only for "getRequests" and "getRequestLists". emptyStateID must be non-null whenever
            // an empty state is shown.
            if (itemsCount == 0) {
                when (response.statusCode) {
                    -1 -> {
                        emptyStateID!!.showEmpty(R.drawable.no_internet_connection, context.getString(R.string.noConnectionTitle), context.getString(R.string.unableToConnect))
                    }
                    401 -> {
                        emptyStateID!!.showEmpty(R.drawable.no_result, context.getString(R.string.authorizationTitle), context.getString(R.string.authorizationMessage))
                    }
                    403 -> {
                        /** Check if app is of cloud version or not */
                        if (((context as AppCompatActivity).application as GlobalVariableClass).isCloud){
                            showUnauthorizedDialog(context)
                        }else{
                            // Only the success callback is passed, so a failed re-login uses
                            // doLogin's empty defaults and the screen stays as it was.
                            UtilsClass().doLogin(context, "CommonFunctions - errorHandler", globalUser!!.baseUrl, globalUser.userName, globalUser.userPassword, { restartAPI() })
                        }
                    }
                    404 -> {
                        when (apiCall) {
                            "getRequests" -> {
                                emptyStateID!!.showEmpty(R.drawable.no_result, context.getString(R.string.permissionTitle), context.getString(R.string.customerRequestsError))
                            }

                            "getRequestLists" -> {
                                emptyStateID!!.showEmpty(R.drawable.no_result, context.getString(R.string.permissionTitle), context.getString(R.string.customerRequestsError))
                            }
                        }
                    }
                    else -> {
                        emptyStateID!!.showEmpty(R.drawable.no_internet_connection, context.getString(R.string.noConnectionTitle), context.getString(R.string.unableToConnect))
                    }
                }
            } else {
                // The dialog is shown before its message is known. The text is parsed from the
                // response in the background and set on the UI thread afterwards.
                val dialog = MaterialDialog(context)
                dialog.cornerRadius(10F)
                dialog.title(R.string.alert)
                dialog.doAsync {
                    val errorMsg = getErrorData(context ,response, R.string.error_msg)
                    uiThread {
                        dialog.message(text = errorMsg)
                    }
                }
                dialog.positiveButton(R.string.ok)
                dialog.show()
            }
        }

        /**
         * The sign-out button opens LoginActivity; dismissing only closes the dialog.
         */
        fun showUnauthorizedDialog(context: Context) {
            val dialog = MaterialDialog(context)
            dialog.cornerRadius(10F)
            dialog.title(R.string.authorizationTitle)
            dialog.message(R.string.authorizationMessage)
            dialog.positiveButton(R.string.signout) {
                val intent = Intent(context, LoginActivity::class.java)
                context.startActivity(intent)
            }
            dialog.negativeButton(R.string.dismiss) { }
            dialog.show()
        }

        fun getErrorData(context: Context?, response: Response?, messageString: Int, exception: Exception? = null): String? {
            var errorMessage: String? = ""
            // Builds a user-facing message from an error response, and a null response gives "".
            // With a body, the first key present decides. An "errors" array joins each entry's
            // "errorMessage" with a trailing newline, so
            // {"errors":[{"errorMessage":"A"},{"errorMessage":"B"}]} gives "A\nB\n"; an empty
            // array uses messageString. "errorMessages" or "errorMessage" is returned as text, and
            // otherwise messageString. An empty body uses the exception's text when given, else
            // messageString. A non-empty body must parse as a JSON object, or JSONException is
            // thrown.
            if (response == null) return errorMessage
            if (response.data.isNotEmpty()) {
                if (JSONObject(String(response.data)).has("errors")) {
                    if (JSONObject(String(response.data)).optJSONArray("errors")!!.length() != 0) {
                        for (i in 0 until JSONObject(String(response.data)).optJSONArray("errors")!!.length()) {
                            errorMessage += "${JSONObject(String(response.data)).optJSONArray("errors")!!.optJSONObject(i).optString("errorMessage", context?.getString(messageString)!!)}\n"
                        }
                    } else
                        errorMessage = context?.getString(messageString)
                } else if (JSONObject(String(response.data)).has("errorMessages")) {
                    errorMessage = JSONObject(String(response.data)).optString("errorMessages", context?.getString(messageString)!!)
                } else if (JSONObject(String(response.data)).has("errorMessage")) {
                    errorMessage = JSONObject(String(response.data)).optString("errorMessage", context?.getString(messageString)!!)
                } else {
                    errorMessage = context?.getString(messageString)
                }
            } else {
                errorMessage = if (exception !== null) {
                    exception.toString()
                } else
                    context?.getString(messageString)
            }
            return errorMessage
        }

        fun writeLogs(context: Context?, url: String, fileName: String, response: Response? = null, isError: Boolean = false, postData: Any? = null, exception: Exception? = null) {
            // Writes one of three log shapes. The first is an error block with URL, file name,
            // optional post data, status and full response. The second is an exception block:
            // complete when a URL is given, just the message otherwise. The third is a short
            // success block at info level.
            val logsFromFile = LogFileClass(context)
            if (isError) {
                logsFromFile.error("======> Response Error $url")
                logsFromFile.error("======> File Name $fileName")
                if (postData != null) {
                    logsFromFile.error("===> Post Data <===")
                    logsFromFile.error(postData.toString())
                    logsFromFile.error("===> Post Data <===")
                }
                logsFromFile.error("Status : ${response?.statusCode}")
                // A null response makes this comparison true, so the block logs "Error Received :
                // null".
                if (response?.responseMessage != "") {
                    logsFromFile.error("Error Received : ${response?.responseMessage}")
                }
                logsFromFile.error("Full Response : $response")
                logsFromFile.error("======> Response Error $url")
            } else {
                if (exception !== null) {
                    if (url != "") {
                        logsFromFile.error("======> Exception $url")
                        logsFromFile.error("======> File Name $fileName")
                        if (postData != null) {
                            logsFromFile.error("===> Post Data <===")
                            logsFromFile.error(postData.toString())
                            logsFromFile.error("===> Post Data <===")
                        }
                        logsFromFile.error("Status : ${response?.statusCode}")
                        if (response?.responseMessage != "")
                            logsFromFile.error("Error Received : ${response?.responseMessage}")
                        logsFromFile.error("Full Response : $response")
                        logsFromFile.error("Exception Message : ${exception.message}")
                        logsFromFile.error("======> Exception $url")
                    } else {
                        logsFromFile.error("Exception Message : ${exception.message}")
                    }
                } else {
                    logsFromFile.info("======> Response Success $url")
                    logsFromFile.info("======> File Name $fileName")
                    logsFromFile.info("Status : ${response?.statusCode}")
                    logsFromFile.info("======> Response Success $url")
                }
            }
        }

        /** Check if jira version is less then or equal to a version given */
        fun checkVersionIfLessThen(version: String, context: Context): Boolean {
            // Returns true when the stored "jiraVersion" is less than or equal to version,
            // compared by major, minor and patch numbers; anything after "-" in the stored value
            // is ignored. Examples against "8.14.0": "8.13.1-x" is true on the minor part and
            // "9.0.0" is false; "8.13.1" against "8.13.1" is true. With nothing stored, "0.0.0" is
            // used, which is true for any higher threshold. When earlier parts are equal, both
            // strings need the next numeric part, or the lookup throws.
            var isVersionLessThen = false
            val versionPreferences = context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
            val jiraVersion = versionPreferences.getString("jiraVersion", "0.0.0")!!.split("-")[0]
            val jiraVersionSplit = jiraVersion.split(".")
            val thresholdVersion = version.split(".")
            /** Major version check */
            if (jiraVersionSplit[0].toInt() < thresholdVersion[0].toInt()) {
                isVersionLessThen = true
            } else if (jiraVersionSplit[0].toInt() == thresholdVersion[0].toInt()) {
                /** Minor version check */
                if (jiraVersionSplit[1].toInt() < thresholdVersion[1].toInt()) {
                    isVersionLessThen = true
                } else if (!(jiraVersionSplit[0].toInt() == thresholdVersion[0].toInt() && jiraVersionSplit[1].toInt() > thresholdVersion[1].toInt())) {
                    /** If Jira version is higher than threshold version, then set it false */
                    if (jiraVersionSplit[0].toInt() == thresholdVersion[0].toInt() && jiraVersionSplit[1].toInt() == thresholdVersion[1].toInt() && jiraVersionSplit[2].toInt() < thresholdVersion[2].toInt()) {
                        isVersionLessThen = true
                    } else if (!(jiraVersionSplit[0].toInt() == thresholdVersion[0].toInt() && jiraVersionSplit[1].toInt() == thresholdVersion[1].toInt() && jiraVersionSplit[2].toInt() > thresholdVersion[2].toInt())) {
                        /** If Jira version is higher than threshold version, then set it false */
                        if (jiraVersionSplit[0].toInt() == thresholdVersion[0].toInt() && jiraVersionSplit[1].toInt() == thresholdVersion[1].toInt() && jiraVersionSplit[2].toInt() == thresholdVersion[2].toInt()) {
                            isVersionLessThen = true
                        }
                    }
                }
            }
            return isVersionLessThen
        }

        /** This method is used to get the permissions from user if required
         * @param activity: Create instance of activity where the permissions are needed
         * @param onSuccess: Create method to be called when permissions are granted
         * @param onDenied: Create method to be called when required permissions are denied
         * @param listOfPermissions: Add the list of permissions required
         */
        fun requestPermissions(activity: AppCompatActivity, listOfPermissions: Array<String>, onSuccess: () -> Unit = {}, onDenied: () -> Unit = {}) {
            // Requests the permissions through the library's request-if-necessary call and maps
            // its granted and denied callbacks to onSuccess and onDenied. The denied permission's
            // name is not passed on.
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                    listOfPermissions, object : PermissionsResultAction() {
                override fun onGranted() {
                    onSuccess.invoke()
                }

                override fun onDenied(permission: String) {
                    onDenied.invoke()
                }
            })
        }

        fun showToolTip(context: Context, description: Spanned, anchorView: View, rootView: ViewGroup,
                        tooltipAnimation: TooltipAnimation = TooltipAnimation(4, 600, false),
                        autoAdjustable: Boolean = true,
                        tooltip: Tooltip.Tip = Tooltip.Tip(100, -2, Color.parseColor("#5C77C5"), 10)) {
            // The tooltip body is inflated without a parent, and its text is set as spannable so
            // styling spans in description are kept. Anchor, root view, tip shape, auto-adjust and
            // animation go to the tooltip builder as given.
            val toolTipLayout = LayoutInflater.from(context).inflate(R.layout.tool_tip_layout, null)
            val toolTip: TextView = toolTipLayout.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tv_toolTip)
            toolTip.setText(description, TextView.BufferType.SPANNABLE)
            Tooltip.Builder(context)
                    .anchor(anchorView)
                    .content(toolTipLayout)
                    .into(rootView)
                    .withTip(tooltip)
                    .autoAdjust(autoAdjustable)
                    .animate(tooltipAnimation)
                    .show()
        }

        fun handleFileProvider(context: Context, filePath: String, dataAndType: String = "image/*", intentActions: String = Intent.ACTION_VIEW, intentFlag: Int = Intent.FLAG_GRANT_READ_URI_PERMISSION, providerAuthority: String = "com.infosysta.mobile.mfjsdp.autohall.provider") {
            try {
                // Opens a file through a content URI from FileProvider. The authority must match
                // the provider declared for the app. intentFlag replaces the intent's flags,
                // read-URI permission by default. On API 25 and below the new-task flag is added
                // and the context starts the intent directly; newer versions start it through
                // ActivityCompat. With no matching app the start is still attempted, and the
                // resulting exception, like any other here, is caught and logged.
                val intent = Intent(intentActions)
                intent.flags = intentFlag
                intent.setDataAndType(FileProvider.getUriForFile(context, providerAuthority, File(filePath)), dataAndType)
                if (intent.resolveActivity(context.packageManager) != null) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent, null)
                    } else {
                        ActivityCompat.startActivity(context, intent, null)
                    }
                } else {
                    ActivityCompat.startActivity(context, intent, null)
                }

            } catch (e: Exception) {
                writeLogs(context, "", "handleFileProvider", exception = e)
                val logsFromFile = LogFileClass(context)
                logsFromFile.error("======> handleFileProvider Exception")
                logsFromFile.exception(e)
                logsFromFile.error("======> handleFileProvider Exception")
            }
        }

        /** This method shows the dialoge and handles the file sharing
         * @param context
         * @param filePath: FilePah of the file to share
         * @param intentChooserTitle: Tile of the popUp
         * @param dataAndType: The Mime type of file
         */
        fun handleShareFileProvider(context: Context, filePath: String, intentChooserTitle: String, dataAndType: String = "image/*", intentActions: String = Intent.ACTION_SEND, providerAuthority: String = "com.infosysta.mobile.mfjsdp.autohall.provider") {
            // Shares a file as EXTRA_STREAM with the given MIME type. On API 25 and below the
            // share intent starts directly. On newer versions it is wrapped in a chooser titled
            // intentChooserTitle, with the new-task flag set on the chooser. Exceptions are not
            // caught, so a path outside the provider's configured folders throws to the caller.
            val intent = Intent(intentActions)
            val attachmentUri: Uri = FileProvider.getUriForFile(context, providerAuthority, File(filePath))
            intent.type = dataAndType
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(Intent.EXTRA_STREAM, attachmentUri)
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                context.startActivity(intent, null)
            } else {
                ActivityCompat.startActivity(context, (Intent.createChooser(intent, intentChooserTitle)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null)
            }
        }
        fun loseFocus(array: ArrayList<Any>?) {
            // Clears focus from every multiline text field in the list; other field types are
            // skipped, and a null list throws.
            array!!.forEach { field ->
                run {
                    if (field is MultilineTextField) {
                        field.clearFocus()
                    }
                }
            }
        }

        // Non-cloud users without stored cookies send the given cookie string along with the authentication header.
        fun getHeaders(userInfoModel: UserInfoModel, cookieString: String): Map<String, String> {
            // Example: a server user with empty stored cookies gets the authentication entry plus
            // "Cookie" to cookieString; a cloud user, or one with stored cookies, gets only the
            // authentication entry. For server users userCookies must be non-null.
            return if (!userInfoModel.isCloud!! && userInfoModel.userCookies!!.isEmpty()) {
                mapOf(
                        userInfoModel.authentication,
                        "Cookie" to cookieString
                )
            } else {
                mapOf(
                        userInfoModel.authentication
                )
            }
        }

        fun resetField(
                activity: AppCompatActivity?,
                fieldsArray: ArrayList<Any>?,
                fieldsDataArray: ArrayList<Any>?,
                attachmentDataTempIds: ArrayList<String>?,
                attachmentsField: AttachmentsField?
        ) {
            // Clears a form: hides the keyboard, resets each known field type, then empties the
            // attachment temp ids and the attachment list. Entries of any other type are looked up
            // at the same index in fieldsDataArray and reset according to that object's type.
            // fieldsDataArray must therefore be non-null, and at least as long as fieldsArray
            // wherever such an entry occurs.
            val imm: InputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
            fieldsArray?.let { array ->
                array.forEachIndexed { index, field ->
                    run {
                        when (field) {
                            is MultilineTextField -> {
                                field.resetField()
                                field.loseFocus()
                            }
                            is SingleSelectField -> {
                                // The "priority" select keeps its choice through a reset, in both
                                // lists.
                                if (field.fieldId != "priority") {
                                    field.resetField()
                                }
                            }
                            is DateTimeField -> {
                                field.resetField()
                            }
                            is SingleUserPickerField -> {
                                // Only user pickers with an empty fieldType are cleared; the
                                // Insight pickers (null fieldType) keep their value.
                                if (field.fieldType?.isEmpty() == true) {
                                    field.resetField()
                                }
                            }
                            is MultiUserPickerField -> {
                                field.resetField()
                            }
                            is LabelField -> {
                                field.resetField()
                            }
                            is MultiSelectField -> {
                                field.resetField()
                            }
                            is RadioSelectField -> {
                                field.resetField()
                            }
                            is CheckBoxesField -> {
                                field.resetField()
                            }
                            is CascadingSelectField -> {
                                field.resetField()
                            }
                            else -> {
                                if (fieldsDataArray!!.isNotEmpty() && fieldsDataArray[index] is MultilineTextField) {
                                    (fieldsDataArray[index] as MultilineTextField).resetField()
                                    (fieldsDataArray[index] as MultilineTextField).loseFocus()
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is SingleSelectField) {
                                    if ((fieldsDataArray[index] as SingleSelectField).fieldId != "priority") {
                                        (fieldsDataArray[index] as SingleSelectField).resetField()
                                    }
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is DateTimeField) {
                                    (fieldsDataArray[index] as DateTimeField).resetField()
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is SingleUserPickerField) {
                                    if ((fieldsDataArray[index] as SingleUserPickerField).fieldType?.isEmpty() == true) {
                                        (fieldsDataArray[index] as SingleUserPickerField).resetField()
                                    }
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is MultiUserPickerField) {
                                    (fieldsDataArray[index] as MultiUserPickerField).resetField()
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is LabelField) {
                                    (fieldsDataArray[index] as LabelField).resetField()
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is MultiSelectField) {
                                    (fieldsDataArray[index] as MultiSelectField).resetField()
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is RadioSelectField) {
                                    (fieldsDataArray[index] as RadioSelectField).resetField()
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is CheckBoxesField) {
                                    (fieldsDataArray[index] as CheckBoxesField).resetField()
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is CascadingSelectField) {
                                    (fieldsDataArray[index] as CascadingSelectField).resetField()
                                }
                            }
                        }
                    }
                }
            }
            // Attachment ids and files are cleared even when fieldsArray is null.
            attachmentDataTempIds?.clear()
            attachmentsField?.clearAttachments()
        }

        /**
         * Maps a code from checkLicence's onFailure to a dialog. "noLicense" and "licenseExpired"
         * show the expired-license message, and "no-internet" shows the connection message.
         * Anything else, including "error", shows the add-on-not-installed message. Each dialog
         * has a single OK button.
         */
        fun checkLicenceErrorChecker(it: String, activity: AppCompatActivity) {
            @StringRes val message: Int
            @StringRes val title: Int
            @Suppress("UNUSED_VARIABLE") val dialog: MaterialDialog
            when (it) {
                "noLicense", "licenseExpired" -> {
                    message = R.string.expiredLicense
                    title = R.string.expiredLicenseTitle
                    dialog = MaterialDialog(activity).show {
                        cornerRadius(literalDp = 10F)
                        title(title)
                        message(message)
                        positiveButton(R.string.ok)
                    }
                }
                "no-internet" -> {
                    message = R.string.unableToConnect
                    title = R.string.noConnectionTitle
                    dialog = MaterialDialog(activity).show {
                        cornerRadius(literalDp = 10F)
                        title(title)
                        message(message)
                        positiveButton(R.string.ok)
                    }
                }
                else -> {
                    message = R.string.addOnIsNotInstalled
                    title = R.string.addOnIsNotInstalledTitle
                    dialog = MaterialDialog(activity).show {
                        cornerRadius(literalDp = 10F)
                        title(title)
                        message(message)
                        positiveButton(R.string.ok)
                    }
                }
            }
        }

        fun getMediaFolderSize(context: Context): String {
            // Measures the Media folder inside a folder named after the app on external storage,
            // creating the app folder first when it is missing. A missing Media folder counts as 0
            // bytes.
            val file = File(Environment.getExternalStorageDirectory().toString() + "/" + context.getString(omrecorder.R.string.app_name))
            if (!file.exists()) {
                file.mkdir()
            }
            return fullSize(getFileFolderSize(File("${file.absolutePath}/Media"), context))
        }

        /**
         * Picks the largest unit, from KB up to GB, that keeps the value at least 1, and keeps up
         * to two decimals. Example: 1536 bytes is 1.5 KB, formatted as "1.5" and joined with a
         * space and " KB" into "1.5  KB", with two spaces. Anything under 1 MB, however small, is
         * shown in KB.
         */
        fun fullSize(size: Long): String {
            val kiloBytes = size.toDouble() / 1024.0
            val megaBytes = kiloBytes / 1024.0
            val gigaBytes = megaBytes / 1024.0
            val value: Double
            val unit: String
            if (gigaBytes < 1) {
                if (megaBytes < 1) {
                    unit = " KB"
                    value = kiloBytes
                } else {
                    unit = " MB"
                    value = megaBytes
                }
            } else {
                unit = " GB"
                value = gigaBytes
            }
            return "${DecimalFormat("##.##").format(value)} $unit"
        }

        private fun getFileFolderSize(dir: File, context: Context): Long {
            // Sums file lengths under dir recursively. A missing path gives 0, and a plain file
            // gives its own length. An exception, such as a directory whose listing is null, makes
            // that call return 0. Because each recursive call has its own catch, only the failing
            // subtree is lost and its siblings still count.
            var size: Long = 0
            try {
                if (dir.exists()) {
                    if (dir.isDirectory) {
                        val files = dir.listFiles()!!
                        size = files.sumOf { file ->
                            if (file.isFile) file.length() else getFileFolderSize(file, context)
                        }
                    } else {
                        if (dir.isFile) {
                            size += dir.length()
                        }
                    }
                }
            } catch (e: Exception) {
                writeLogs(context, "", "getFileFolderSize", null, false, null, e)
                val lfc = LogFileClass(context)
                lfc.error("======> getFileFolderSize Exception")
                lfc.exception(e)
                lfc.error("======> getFileFolderSize Exception")
                return 0
            }
            return size
        }

        fun cacheSize(context: Context?): String {
            // Adds up the app's cache directory: top-level files directly and subdirectories
            // through getFileFolderSize. The context is forced non-null, and the top-level listing
            // has no catch of its own, so a null listing there throws.
            var size: Long = 0
            if (context!!.cacheDir.exists()) {
                if (context.cacheDir.isDirectory) {
                    val files = context.cacheDir.listFiles()!!
                    for (file in files) {
                        size += if (file.isFile) file.length() else getFileFolderSize(file, context)
                    }
                } else {
                    if (context.cacheDir.isFile) {
                        size += context.cacheDir.length()
                    }
                }
            }
            return fullSize(size)
        }

        fun fragmentTransactions(
            fragmentActivity: FragmentActivity? = null,
            fragment: Fragment,
            activity: AppCompatActivity? = null,
            frameLayoutID: Int = R.id.fl_mainFragmentView,
            enterAnimation: Int = R.anim.enter_right_to_left,
            exitAnimation: Int = R.anim.exit_right_to_left,
            popEnterAnimation: Int = R.anim.enter_left_to_right,
            popExitAnimation: Int = R.anim.exit_left_to_right

        ) {
            // Adds fragment on top of the current content (add, not replace) and pushes the
            // transaction on the back stack, so Back removes it. With fragmentActivity, the four
            // custom animations and the open transition are used, with an unnamed entry. Otherwise
            // activity must be non-null, and a plain transaction is used with the entry name
            // "fragmentA".
            if (fragmentActivity != null) {
                fragmentActivity.supportFragmentManager.beginTransaction()
                        .setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation)
                        .add(frameLayoutID, fragment)
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit()
            } else {
                val transaction = activity!!.supportFragmentManager.beginTransaction()
                transaction.add(frameLayoutID, fragment)
                transaction.addToBackStack("fragmentA")
                transaction.commit()
            }
        }

        fun logoutUser(activity: FragmentActivity?, userInfoModel: UserInfoModel? = null) {
            // Logs the user out. It clears the logged-in, add-on, unread-count, notification-id
            // and license-timer preferences, so the next checkLicence goes to the server. It
            // unregisters push when a model is given, opens HandleRedirectionActivity, removes
            // WebView cookies, then finishes this activity. The global user is cleared 100 ms
            // later on the main thread.
            val sh: SharedPreferences = activity!!.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
            val myEdit = sh.edit()
            myEdit.putBoolean("isLoggedUser", false)
            myEdit.putBoolean("isValidAddOn", false)
            myEdit.putInt("unReadMessages", 0)
            myEdit.putInt("notificationID", 0)
            myEdit.putLong("checkLicenseTimer", 0L)
            myEdit.apply()
            val globalVariableClass: GlobalVariableClass = activity.application as GlobalVariableClass
            if (userInfoModel != null) {
                // The push logout request is built from userInfoModel rather than the global user,
                // so clearing the global user afterwards does not change what it sends.
                UtilsClass(activity).unRegisterFromPushNotification(true, userInfoModel)
            }
            activity.startActivity(Intent(activity, HandleRedirectionActivity::class.java))
            CookieManager.getInstance().removeAllCookie()
            Handler(Looper.getMainLooper()).postDelayed({
                globalVariableClass.clearGlobalUser()
            }, 100)
            activity.finish()
        }


        // Builds the form post data; cloud dynamic forms, nFeed values and bundled fields are
        // collected as JSON strings and appended as "requestProperties" entries.
        fun constructWebData(fieldsArray: ArrayList<Any>?, atlToken: String, projectId: Int, globalUser: GlobalVariableClass?,
                             requestTypeId: Int): ArrayList<Pair<String, Any>> {

            // Every post starts with atlToken and the project id, which is sent under both
            // "projectId" and "pid". The remaining pairs follow in field order, and several pairs
            // can share a key when a field holds more than one value.
            var webRequestDataArray: ArrayList<Pair<String, Any>> = ArrayList()
            webRequestDataArray.add(Pair("atl_token", atlToken))
            webRequestDataArray.add(Pair("projectId", projectId))
            webRequestDataArray.add(Pair("pid", projectId))

            var bundleFieldArray = ArrayList<Pair<String, String>>()

            // Three accumulators: requestProperties collects dynamic-form entries,
            // requestPropertiesJiraCloud collects connect-item entries for read-only and "nFeed"
            // fields, and bundleFields collects bundled-field data. Each is a fragment of JSON
            // text that is closed and added as a "requestProperties" pair at the end, only for
            // cloud users.
            var requestProperties = ""
            var requestPropertiesJiraCloud = ""
            var bundleFields = ""

            if (fieldsArray != null) {
                for (fields in fieldsArray) {
                    when (fields) {
                        is ReadOnlyTextField -> {
                            var values = fields.selectedIds
                            // On cloud each value becomes its own connect entry. The first opens
                            // the outer property object and its array, later ones append after a
                            // comma, and the closing text is added after the loop. Quotes in a
                            // value are escaped and line breaks turned into spaces. On server each
                            // value is a separate form pair under the field id.
                            if (values.size != 0) {
                                if (globalUser!!.isCloud) {
                                    for (i in values.indices) {
                                        if (requestPropertiesJiraCloud.isEmpty()) {
                                            requestPropertiesJiraCloud += "{\"com.elements.connect.jira.cloud.issue.property\":\"{\\\"schemaVersion\\\":\\\"1.0\\\",\\\"connectPropertyValues\\\":[{\\\"itemId\\\":\\\"" + fields.fieldId + "\\\"" +
                                                    ",\\\"name\\\":\\\"" + fields.fieldName + "\\\",\\\"mirrorFieldId\\\":\\\"" + fields.fieldMirror + "\\\",\\\"values\\\":[\\\"" + (values[i] as String).replace("\"", "\\\"").replace("\n", " ") + "\\\"" +
                                                    "]}"
                                        } else {
                                            requestPropertiesJiraCloud += ",{\\\"itemId\\\":\\\"" + fields.fieldId + "\\\"" +
                                                    ",\\\"name\\\":\\\"" + fields.fieldName + "\\\",\\\"mirrorFieldId\\\":\\\"" + fields.fieldMirror + "\\\",\\\"values\\\":[\\\"" + (values[i] as String).replace("\"", "\\\"").replace("\n", " ") + "\\\"" +
                                                    "]}"
                                        }
                                    }

                                } else {
                                    for (i in values.indices) {
                                        webRequestDataArray.add(Pair(fields.fieldId, values[i]))
                                    }
                                }
                            }
                        }
                        is MultilineTextField -> {
                            if (fields.value.length > 0) {
                                // Dynamic-form text picks its fieldKind in this order: a value
                                // containing "http" is "url", then a dynamicFieldName of
                                // "textarea" is "textarea", then a "number" type is "float", and
                                // anything else is "textfield". Any other multiline field is a
                                // plain pair, even on cloud.
                                if (fields.fieldType == "cloudDynamicForms") {
                                    if (fields.value.indexOf("http") != -1) {
                                        if (requestProperties.isEmpty()) {
                                            // A dynamic-form value has its backslashes and quotes
                                            // escaped for the nested string. Every
                                            // fieldKind branch below builds the same
                                            // key/label/value shape and differs only in the kind
                                            // and in how the value is rendered.
                                            requestProperties += "{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + escapeNestedValue(fields.value) + "\\\",\\\"fieldKind\\\":\\\"url\\\"" +
                                                    "}"
                                        } else {
                                            requestProperties += ",{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + escapeNestedValue(fields.value) + "\\\",\\\"fieldKind\\\":\\\"url\\\"" +
                                                    "}"
                                        }
                                    } else if (fields.dynamicFieldName == "textarea") {
                                        if (requestProperties.isEmpty()) {
                                            requestProperties += "{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + escapeNestedValue(fields.value) + "\\\",\\\"fieldKind\\\":\\\"textarea\\\"" +
                                                    "}"
                                        } else {
                                            requestProperties += ",{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + escapeNestedValue(fields.value) + "\\\",\\\"fieldKind\\\":\\\"textarea\\\"" +
                                                    "}"
                                        }
                                    } else {
                                        if (fields.type == "number") {
                                            if (requestProperties.isEmpty()) {
                                                requestProperties += "{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + escapeNestedValue(fields.value) + "\\\",\\\"fieldKind\\\":\\\"float\\\"" +
                                                        "}"
                                            } else {
                                                requestProperties += ",{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + escapeNestedValue(fields.value) + "\\\",\\\"fieldKind\\\":\\\"float\\\"" +
                                                        "}"
                                            }
                                        } else {
                                            if (requestProperties.isEmpty()) {
                                                requestProperties += "{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + escapeNestedValue(fields.value) + "\\\",\\\"fieldKind\\\":\\\"textfield\\\"" +
                                                        "}"
                                            } else {
                                                requestProperties += ",{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + escapeNestedValue(fields.value) + "\\\",\\\"fieldKind\\\":\\\"textfield\\\"" +
                                                        "}"
                                            }
                                        }
                                    }
                                } else {
                                    webRequestDataArray.add(Pair(fields.fieldId, fields.value))
                                }
                            }
                        }
                        is SingleSelectField -> {
                            // Server users always send the selected id as a pair. On cloud,
                            // dynamic-form selects send the selected label (selectedValue), with
                            // kind "priority" for the priority field and "select" otherwise.
                            // "nFeed" selects add a connect entry holding the selected id, and any
                            // other cloud select is a plain pair.
                            if (fields.selectedID.length > 0) {
                                if (globalUser!!.isCloud) {
                                    if (fields.fieldType == "cloudDynamicForms") {
                                        if (fields.fieldId == "priority") {
                                            if (requestProperties.isEmpty()) {
                                                requestProperties += "{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.selectedValue + "\\\",\\\"fieldKind\\\":\\\"priority\\\"" +
                                                        "}"
                                            } else {
                                                requestProperties += ",{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.selectedValue + "\\\",\\\"fieldKind\\\":\\\"priority\\\"" +
                                                        "}"
                                            }
                                        } else {
                                            if (requestProperties.isEmpty()) {
                                                requestProperties += "{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.selectedValue + "\\\",\\\"fieldKind\\\":\\\"select\\\"" +
                                                        "}"
                                            } else {
                                                requestProperties += ",{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.selectedValue + "\\\",\\\"fieldKind\\\":\\\"select\\\"" +
                                                        "}"
                                            }
                                        }
                                    } else if (fields.fieldType == "nFeed") {
                                        if (requestPropertiesJiraCloud.isEmpty()) {
                                            requestPropertiesJiraCloud += "{\"com.elements.connect.jira.cloud.issue.property\":\"{\\\"schemaVersion\\\":\\\"1.0\\\",\\\"connectPropertyValues\\\":[{\\\"itemId\\\":\\\"" + fields.fieldId + "\\\"" +
                                                    ",\\\"name\\\":\\\"" + fields.fieldName + "\\\",\\\"mirrorFieldId\\\":\\\"" + fields.fieldMirror + "\\\",\\\"values\\\":[\\\"" + fields.selectedID + "\\\"" +
                                                    "]}"
                                        } else {
                                            requestPropertiesJiraCloud += ",{\\\"itemId\\\":\\\"" + fields.fieldId + "\\\"" +
                                                    ",\\\"name\\\":\\\"" + fields.fieldName + "\\\",\\\"mirrorFieldId\\\":\\\"" + fields.fieldMirror + "\\\",\\\"values\\\":[\\\"" + fields.selectedID + "\\\"" +
                                                    "]}"
                                        }
                                    } else {
                                        webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedID))
                                    }
                                } else {
                                    webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedID))
                                }
                            }
                        }
                        is MultiLevelSelectFields -> {
                            // A String id adds one pair when non-empty, a list adds one pair per
                            // element under the same key, and any other type adds nothing.
                            val selectedId = fields.selectedId
                            if (selectedId is String) {
                                if (selectedId.length > 0) {
                                    webRequestDataArray.add(Pair(fields.fieldId!!, selectedId))
                                }
                            } else if (selectedId is ArrayList<*>) {
                                if (selectedId.isNotEmpty()) {
                                    for (i in selectedId.indices) {
                                        webRequestDataArray.add(Pair(fields.fieldId!!, selectedId[i]!!))
                                    }
                                }
                            }
                        }
                        is DateTimeField -> {
                            // Date fields with no date chosen add nothing. "datetime" fields need
                            // a non-empty dateTimeFormat, and one with an empty format adds
                            // nothing. Dynamic forms send a timestamp with milliseconds and zone
                            // offset. Others send the field's own format rendered in the user's
                            // language and lowercased, so month names and AM/PM markers come out
                            // in lower case.
                            if (fields.selectedDate != null) {
                                if (fields.dateTime == "datetime") {
                                    if (fields.dateTimeFormat!!.isNotEmpty()) {
                                        if (fields.fieldType == "cloudDynamicForms") {
                                            var dateFormat: SimpleDateFormat
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.getDefault())
                                            } else {
                                                dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.getDefault())
                                            }
                                            dateFormat.timeZone = TimeZone.getDefault()
                                            if (requestProperties.isEmpty()) {
                                                requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${dateFormat.format(fields.selectedDate!!)}\\\",\\\"fieldKind\\\":\\\"datetime\\\"" +
                                                        "}"
                                            } else {
                                                requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${dateFormat.format(fields.selectedDate!!)}\\\",\\\"fieldKind\\\":\\\"datetime\\\"" +
                                                        "}"
                                            }
                                        } else {
                                            var template: STRFTime
                                            if ((fields.userLanguage != null) && fields.userLanguage!!.isNotEmpty()) {
                                                // "en_US" gives Locale("en","US"), while a value
                                                // without "_" gives the language with an empty region.
                                                template = STRFTime(fields.dateTimeFormat!!, Locale(fields.userLanguage!!.split("_")[0], fields.userLanguage!!.split("_").getOrElse(1) { "" }))
                                            } else {
                                                template = STRFTime(fields.dateTimeFormat!!, Locale.getDefault())
                                            }
                                            template.setTimeZone(TimeZone.getDefault())
                                            webRequestDataArray.add(Pair(fields.fieldId!!, template.format(fields.selectedDate!!).toLowerCase(Locale.ROOT)))
                                        }
                                    }
                                } else {
                                    // Date-only fields use the field's dateFormat in the user's
                                    // language when both are set. Dynamic forms always send
                                    // yyyy-MM-dd. Without a language or format, yyyy-MM-dd is used
                                    // for the plain pair as well.
                                    if ((fields.userLanguage != null) && fields.userLanguage!!.isNotEmpty() && fields.dateFormat!!.isNotEmpty()) {
                                        var template: STRFTime = STRFTime(fields.dateFormat!!, Locale(fields.userLanguage!!.split("_")[0], fields.userLanguage!!.split("_").getOrElse(1) { "" }))
                                        template.setTimeZone(TimeZone.getDefault())
                                        if (fields.fieldType == "cloudDynamicForms") {
                                            var dateFormat: SimpleDateFormat
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                            } else {
                                                dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                            }
                                            dateFormat.timeZone = TimeZone.getDefault()
                                            if (requestProperties.isEmpty()) {
                                                requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${dateFormat.format(fields.selectedDate!!)}\\\",\\\"fieldKind\\\":\\\"datepicker\\\"" +
                                                        "}"
                                            } else {
                                                requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${dateFormat.format(fields.selectedDate!!)}\\\",\\\"fieldKind\\\":\\\"datepicker\\\"" +
                                                        "}"
                                            }
                                        } else {
                                            webRequestDataArray.add(Pair(fields.fieldId!!, template.format(fields.selectedDate!!).toLowerCase(Locale.ROOT)))
                                        }
                                    } else {
                                        var dateFormat: SimpleDateFormat
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                        } else {
                                            dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                        }
                                        dateFormat.timeZone = TimeZone.getDefault()
                                        if (fields.fieldType == "cloudDynamicForms") {
                                            if (requestProperties.isEmpty()) {
                                                requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${dateFormat.format(fields.selectedDate!!)}\\\",\\\"fieldKind\\\":\\\"datepicker\\\"" +
                                                        "}"
                                            } else {
                                                requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${dateFormat.format(fields.selectedDate!!)}\\\",\\\"fieldKind\\\":\\\"datepicker\\\"" +
                                                        "}"
                                            }
                                        } else {
                                            webRequestDataArray.add(Pair(fields.fieldId!!, dateFormat.format(fields.selectedDate!!).toLowerCase(Locale.ROOT)))
                                        }
                                    }
                                }
                            }
                        }
                        is SingleUserPickerField -> {
                            // A user id goes into a "userpicker" entry on dynamic forms and into a
                            // plain pair otherwise.
                            if (fields.selectedID.length > 0) {
                                if (fields.fieldType == "cloudDynamicForms") {
                                    if (requestProperties.isEmpty()) {
                                        requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${fields.selectedID}\\\",\\\"fieldKind\\\":\\\"userpicker\\\"" +
                                                "}"
                                    } else {
                                        requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${fields.selectedID}\\\",\\\"fieldKind\\\":\\\"userpicker\\\"" +
                                                "}"
                                    }
                                } else {
                                    webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedID))
                                }
                            }
                        }
                        is MultiUserPickerField -> {
                            if (fields.selectedID.size != 0) {
                                if (fields.fieldType == "cloudDynamicForms") {
                                    // The ids are quoted and joined with ", " into the JSON array
                                    // text, so "a" and "b" give \"a\", \"b\" inside the brackets.
                                    // Without dynamic forms each id is its own pair.
                                    var items = ""
                                    for (i in fields.selectedID.indices) {
                                        if (items.isEmpty()) {
                                            items += "\\\"${fields.selectedID[i]}\\\""
                                        } else {
                                            items += ", \\\"${fields.selectedID[i]}\\\""
                                        }
                                    }

                                    if (requestProperties.isEmpty()) {
                                        requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"multiuserpicker\\\"" +
                                                "}"
                                    } else {
                                        requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"multiuserpicker\\\"" +
                                                "}"
                                    }
                                } else {
                                    for (i in fields.selectedID.indices) {
                                        webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedID[i]))
                                    }
                                }
                            }
                        }
                        is LabelField -> {
                            if (fields.selectedID.size != 0) {
                                if (fields.fieldType == "cloudDynamicForms") {
                                    var items = ""
                                    for (i in fields.selectedID.indices) {
                                        if (items.isEmpty()) {
                                            items += "\\\"${fields.selectedID[i]}\\\""
                                        } else {
                                            items += ", \\\"${fields.selectedID[i]}\\\""
                                        }
                                    }

                                    if (requestProperties.isEmpty()) {
                                        requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"labels\\\"" +
                                                "}"
                                    } else {
                                        requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"labels\\\"" +
                                                "}"
                                    }
                                } else {
                                    for (i in fields.selectedID.indices) {
                                        webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedID[i]))
                                    }
                                }
                            }
                        }
                        is MultiSelectField -> {
                            // The guard counts selected ids, but dynamic forms send the selected
                            // labels from selectedValues; plain posts send the ids.
                            if (fields.selectedIDs.size != 0) {
                                if (fields.fieldType == "cloudDynamicForms") {
                                    var items = ""
                                    for (i in fields.selectedValues!!.indices) {
                                        if (items.isEmpty()) {
                                            items += "\\\"${fields.selectedValues!![i]}\\\""
                                        } else {
                                            items += ", \\\"${fields.selectedValues!![i]}\\\""
                                        }
                                    }

                                    if (requestProperties.isEmpty()) {
                                        requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"multiselect\\\"" +
                                                "}"
                                    } else {
                                        requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"multiselect\\\"" +
                                                "}"
                                    }
                                } else {
                                    for (i in fields.selectedIDs.indices) {
                                        webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedIDs[i]))
                                    }
                                }
                            }
                        }
                        is CascadingSelectField -> {
                            // Non-dynamic posts send the parent option id under fieldId and the
                            // child under fieldId plus ":1", so a field "f" sends "f" and "f:1". A
                            // parent with no child sends only "f", and a child without a parent
                            // sends nothing. Dynamic forms need both values and send the labels as
                            // a nested value and child.
                            if (fields.fieldType == "cloudDynamicForms") {
                                if (fields.mainValue.length > 0 && fields.childValue.length > 0) {
                                    if (requestProperties.isEmpty()) {
                                        requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":{\\\"value\\\":\\\"${fields.mainValue}\\\",\\\"child\\\":{\\\"value\\\":\\\"${fields.childValue}\\\"}},\\\"fieldKind\\\":\\\"cascadingselect\\\"" +
                                                "}"
                                    } else {
                                        requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":{\\\"value\\\":\\\"${fields.mainValue}\\\",\\\"child\\\":{\\\"value\\\":\\\"${fields.childValue}\\\"}},\\\"fieldKind\\\":\\\"cascadingselect\\\"" +
                                                "}"
                                    }
                                }
                            } else {
                                if (fields.mainValue.length > 0 && fields.childValue.length > 0) {
                                    webRequestDataArray.add(Pair(fields.fieldId!!, fields.mainSelectedID))
                                    webRequestDataArray.add(Pair("${fields.fieldId}:1", fields.childSelectedID))
                                } else if (fields.mainValue.length > 0 && fields.childValue.isEmpty()) {
                                    webRequestDataArray.add(Pair(fields.fieldId!!, fields.mainSelectedID))
                                }
                            }
                        }
                        is CheckBoxesField -> {
                            if (fields.selectedID.size != 0) {
                                if (fields.fieldType == "cloudDynamicForms") {
                                    var items = ""
                                    for (i in fields.selectedValues.indices) {
                                        if (items.isEmpty()) {
                                            items += "\\\"${fields.selectedValues[i]}\\\""
                                        } else {
                                            items += ", \\\"${fields.selectedValues[i]}\\\""
                                        }
                                    }

                                    // Dynamic checkboxes send labels with kind "components" when
                                    // the dynamic field name is "components", and
                                    // "multicheckboxes" otherwise.
                                    if (fields.dynamicFieldName == "components") {
                                        if (requestProperties.isEmpty()) {
                                            requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"components\\\"" +
                                                    "}"
                                        } else {
                                            requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"components\\\"" +
                                                    "}"
                                        }
                                    } else {
                                        if (requestProperties.isEmpty()) {
                                            requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"multicheckboxes\\\"" +
                                                    "}"
                                        } else {
                                            requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"multicheckboxes\\\"" +
                                                    "}"
                                        }
                                    }
                                } else {
                                    for (i in fields.selectedID.indices) {
                                        webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedID[i]))
                                    }
                                }
                            }
                        }
                        is RadioSelectField -> {
                            if (fields.fieldType == "cloudDynamicForms") {
                                // A selectedID of 0 means nothing is chosen and adds nothing in
                                // either mode.
                                if (fields.selectedID != 0) {
                                    if (requestProperties.isEmpty()) {
                                        requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${fields.selectedValue}\\\",\\\"fieldKind\\\":\\\"radiobuttons\\\"" +
                                                "}"
                                    } else {
                                        requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${fields.selectedValue}\\\",\\\"fieldKind\\\":\\\"radiobuttons\\\"" +
                                                "}"
                                    }
                                }
                            } else {
                                if (fields.selectedID != 0) {
                                    webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedID))
                                }
                            }
                        }
                        is BundleGroupFields -> {
                            // Each bundle group appends its ready-made API text and records its id
                            // with its data; the first recorded pair becomes "firstBundledField"
                            // in the final property.
                            bundleFields += fields.aPICallData

                            bundleFieldArray.add(Pair(fields.bundleFieldId, fields.fieldDataForAPICall))
                        }
                    }
                }
            }

            if (globalUser!!.isCloud) {
                if (requestPropertiesJiraCloud.length > 0) {
                    // When the connect text contains table markup, the text captured after the
                    // first quoted "<table class=" up to the next ">" is escaped once more: each
                    // quote in it becomes \\", and every occurrence of that text is replaced. The
                    // fixed suffix then closes the fragment and adds the items-values-exist flag.
                    if (requestPropertiesJiraCloud.indexOf("<table class=") != -1) {
                        val pattern = Pattern.compile("\\\"<table class=(.*?)>")
                        val matcher = pattern.matcher(requestPropertiesJiraCloud)
                        matcher.find()

                        val colorId = matcher.group(1)
                        val requestPropertiesJSON = requestPropertiesJiraCloud.replace(colorId!!, colorId!!.replace("\"", "\\\\\""))
                        webRequestDataArray.add(Pair("requestProperties", requestPropertiesJSON + "]}]}\",\"com.elements.connect.jira.cloud.items-values.exist\":\"{\\\"value\\\":\\\"true\\\"}\"}"))
                    } else {
                        webRequestDataArray.add(Pair("requestProperties", requestPropertiesJiraCloud + "]}]}\",\"com.elements.connect.jira.cloud.items-values.exist\":\"{\\\"value\\\":\\\"true\\\"}\"}"))
                    }
                }
            }

            // Dynamic-form entries are wrapped in a property object with its "hasDynamicFields"
            // text and the requestTypeId, all as one escaped JSON string value.
            if (globalUser.isCloud && requestProperties.length > 0) {
                webRequestDataArray.add(Pair("requestProperties", "{\"com.intenso.jira.plugins.jsd-extender__requestTypeDynamicFields\":\"{\\\"hasDynamicFields\\\":\\\"Issue has dynamic fields property\\\",\\\"fields\\\":[" + requestProperties + "]}" +
                        ",\\\"requestTypeId\\\":" + requestTypeId + "}\"}"))
            }

            // bundleFieldArray has an entry whenever bundleFields is non-empty, since the same
            // bundle groups fill both, so index 0 exists here. The locale is fixed at "en_US".
            if (globalUser.isCloud && bundleFields.length > 0) {
                webRequestDataArray.add(Pair("requestProperties", bundleFields + ",\"com.deviniti.extension.bundledfields\":\"{\\\"firstBundledField\\\":{" +
                        "\\\"id\\\":\\\"${bundleFieldArray[0].first}\\\"," +
                        "\\\"value\\\":{" + bundleFieldArray[0].second + "}}," +
                        "\\\"allFilledBundledFieldsIds\\\":[${getAllBundleFieldId(bundleFieldArray)}]," +
                        "\\\"locale\\\":\\\"en_US\\\"}\"}"))
            }

            return webRequestDataArray
        }
        private fun getAllBundleFieldId(bundleFieldsArray: ArrayList<Pair<String, String>>): String {
            // Joins bundle field ids as escaped quoted strings separated by commas, so ids b1 and
            // b2 give \"b1\",\"b2\" for the nested array.
            var bundleAllFieldId = ""

            for (i in bundleFieldsArray.indices) {
                if (bundleAllFieldId.isEmpty()) {
                    bundleAllFieldId += "\\\"${bundleFieldsArray[i].first}\\\""
                } else {
                    bundleAllFieldId += ",\\\"${bundleFieldsArray[i].first}\\\""
                }
            }

            return bundleAllFieldId
        }

        /** Escapes backslashes and quotes in a value placed inside the nested requestProperties string. */
        private fun escapeNestedValue(value: String): String {
            // Two levels of escaping are needed because the value sits in a string inside a
            // string. Example: a"b becomes a\\\"b; decoding the outer string gives a\"b, and
            // decoding the inner one gives a"b. A single backslash becomes four.
            return value.replace("\\", "\\\\\\\\").replace("\"", "\\\\\\\"")
        }
        // Builds the request payload JSON from the form fields and the attachment ids.
        fun constructAPIData(fieldsArray: ArrayList<Any>?, serviceDeskID: Int?, requestTypeID: Int?, attachmentDataTempIds: ArrayList<String>?): String {
            // Builds the JSON body for the request-creation API by string concatenation. The first
            // field written opens {"requestFieldValues":{, each later one starts with a comma, and
            // fields without a value add nothing. Example with no values and no attachments, desk
            // 1 and type 2: {"requestFieldValues":{},"serviceDeskId":1,"requestTypeId":2}.
            var json = ""
            var raiseOnBehalf = ""
            fieldsArray?.forEach {
                when (it) {
                    is ReadOnlyTextField -> if (it.selectedIds.isNotEmpty()) {
                        if (it.isDate()) {
                            // Read-only values that are dates go in as one string, the first id;
                            // others become a string array.
                            if (json.isEmpty()) json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":\"" + (it.selectedIds[0]).toString() + "\""
                            else json += ",\"" + (it.fieldId).toString() + "\":\"" + (it.selectedIds[0]).toString() + "\""
                        } else {
                            if (json.isEmpty()) {
                                json += "{\"requestFieldValues\":{"
                                // The inclusive range runs one step past the last index in order
                                // to close the array. Index 0 writes the key and first value, the
                                // middle indexes add ",value", and the final index adds "]".
                                // Example: ids x and y give "f":["x","y"]. Every array below is
                                // built the same way.
                                for (item in 0..it.selectedIds.size) {
                                    json += when {
                                        item == 0 -> "\"" + (it.fieldId).toString() + "\":[\"" + (it.selectedIds[item]) + "\""
                                        item <= it.selectedIds.size - 1 -> ",\"" + (it.selectedIds[item]) + "\""
                                        else -> "]"
                                    }
                                }
                            } else {
                                for (item in 0..it.selectedIds.size) {
                                    json += when {
                                        item == 0 -> ",\"" + (it.fieldId).toString() + "\":[\"" + (it.selectedIds[item]) + "\""
                                        item <= it.selectedIds.size - 1 -> ",\"" + (it.selectedIds[item]) + "\""
                                        else -> "]"
                                    }
                                }
                            }
                        }
                    }
                    is MultilineTextField -> {
                        val value = it.value
                        if (value.isNotEmpty()) {
                            if (it.type == "number") {
                                if (json.isEmpty()) json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":" + (value).toDouble()
                                else json += ",\"" + (it.fieldId).toString() + "\":" + (value).toDouble()
                            } else {
                                // Backslashes are escaped before quotes so that the quote escapes
                                // are not doubled. Carriage returns are dropped, and line feeds
                                // are written as \n. Example: say "hi" followed by a line break
                                // becomes say \"hi\"\n.
                                var textToReplace = value.replace("\\", "\\\\").replace("\"", "\\\"")
                                if (textToReplace.contains("\r")) textToReplace = textToReplace.replace("\r", "")
                                if (textToReplace.contains("\n")) textToReplace = textToReplace.replace("\n", "\\n")
                                if (json.isEmpty()) json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":\"" + (textToReplace) + "\""
                                else json += ",\"" + (it.fieldId).toString() + "\":\"" + (textToReplace) + "\""
                            }

                        }
                    }
                    is SingleSelectField -> {
                        val selectedID = it.selectedID
                        if (selectedID.isNotEmpty()) {
                            // "nFeed" selects, checked on fieldTypeItem, send the id in a
                            // one-string array. Priority sends {"name": label} using the field's
                            // value. Organisation pickers send the id unquoted in an array, or []
                            // when the id is "0". All other selects send {"id":"..."}.
                            if (it.fieldTypeItem == "nFeed") {
                                if (json.isEmpty())
                                    json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":[\"" + (selectedID) + "\"]"
                                else json += ",\"" + (it.fieldId).toString() + "\":[\"" + (selectedID) + "\"]"
                            } else {
                                if (it.fieldId == "priority") {
                                    if (json.isEmpty()) json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":{\"name\":\"" + (it.value) + "\"}"
                                    else json += ",\"" + (it.fieldId).toString() + "\":{\"name\":\"" + (it.value) + "\"}"
                                } else {
                                    if (it.fieldType == "organisationpicker"){
                                        if (json.isEmpty()) json += "{\"requestFieldValues\":{" + if (it.selectedID != "0"){ "\"" + (it.fieldId).toString() + "\":[" + (it.selectedID) + "]"
                                        } else {"\"" + (it.fieldId).toString() + "\":[]"}
                                        else json += if (it.selectedID != "0"){",\"" + (it.fieldId).toString() + "\":[" + (it.selectedID) + "]"
                                        } else {",\"" + (it.fieldId).toString() + "\":[]"}
                                    }  else {
                                        if (json.isEmpty()) json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":{\"id\":\"" + (selectedID) + "\"}"
                                        else json += ",\"" + (it.fieldId).toString() + "\":{\"id\":\"" + (selectedID) + "\"}"
                                    }
                                }
                            }
                        }
                    }
                    is DateTimeField -> {
                        if (it.selectedDate != null) {
                            if (it.dateTime != "datetime") {
                                // Date-only fields send yyyy-MM-dd, and "datetime" fields send a
                                // timestamp with milliseconds and zone offset, both in the
                                // device's time zone.
                                val pattern: String
                                val simpleDateFormat: SimpleDateFormat
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    pattern = "yyyy-MM-dd"
                                    simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
                                } else {
                                    pattern = "yyyy-MM-dd"
                                    simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
                                }
                                simpleDateFormat.timeZone = TimeZone.getDefault()
                                if (json.isEmpty()) json = "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":\"" + simpleDateFormat.format(it.selectedDate!!) + "\""
                                else json += ",\"" + (it.fieldId).toString() + "\":\"" + simpleDateFormat.format(it.selectedDate!!) + "\""
                            } else {
                                val pattern: String
                                val simpleDateFormat: SimpleDateFormat
                                pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ"
                                simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
                                simpleDateFormat.timeZone = TimeZone.getDefault()
                                if (json.isEmpty()) json = "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":\"" + simpleDateFormat.format(it.selectedDate!!) + "\""
                                else json += ",\"" + (it.fieldId).toString() + "\":\"" + simpleDateFormat.format(it.selectedDate!!) + "\""
                            }
                        }
                    }
                    is SingleUserPickerField -> {
                        val selectedID = it.selectedID
                        if (selectedID.isNotEmpty()) {
                            // A reporter selection adds raiseOnBehalfOf at the top level, after
                            // requestTypeId, instead of a field value. Pickers flagged isInsight
                            // send [{"id":...}], and other pickers send {"name":...}.
                            if (it.isReporter) {
                                raiseOnBehalf += ",\"raiseOnBehalfOf\":" + "\"" + (selectedID) + "\""
                            } else {
                                if (!it.isInsight) {
                                    if (json.isEmpty()) json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":{ \"name\":\"" + (selectedID) + "\"}"
                                    else json += ",\"" + (it.fieldId).toString() + "\":{ \"name\":\"" + (selectedID) + "\"}"
                                } else {
                                    if (json.isEmpty()) json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":" + "[{\"id\":\"" + (selectedID) + "\"}]"
                                    else json += ",\"" + (it.fieldId).toString() + "\":[{\"id\":\"" + (selectedID) + "\"}]"
                                }
                            }
                        }
                    }
                    is MultiUserPickerField -> {
                        // Multi-user pickers send an array of {"name":...} objects, or of
                        // {"id":...} objects when flagged isInsight.
                        if (!it.isInsight) {
                            if (it.selectedID.isNotEmpty()) {
                                if (json.isEmpty()) {
                                    json += "{\"requestFieldValues\":{"
                                    for (item in 0..it.selectedID.size) {
                                        json += when {
                                            item == 0 -> "\"" + (it.fieldId).toString() + "\":[{ \"name\":\"" + (it.selectedID[item]) + "\"}"
                                            item <= it.selectedID.size - 1 -> ",{ \"name\":\"" + (it.selectedID[item]) + "\"}"
                                            else -> "]"
                                        }
                                    }
                                } else {
                                    for (item in 0..it.selectedID.size) {
                                        json += when {
                                            item == 0 -> ",\"" + (it.fieldId).toString() + "\":[{ \"name\":\"" + (it.selectedID[item]) + "\"}"
                                            item <= it.selectedID.size - 1 -> ",{ \"name\":\"" + (it.selectedID[item]) + "\"}"
                                            else -> "]"
                                        }
                                    }
                                }
                            }
                        } else {
                            if (it.selectedID.isNotEmpty()) {
                                if (json.isEmpty()) {
                                    json += "{\"requestFieldValues\":{"
                                    for (item in 0..it.selectedID.size) {
                                        json += when {
                                            item == 0 -> "\"" + (it.fieldId).toString() + "\":[{ \"id\":\"" + (it.selectedID[item]) + "\"}"
                                            item <= it.selectedID.size - 1 -> ",{ \"id\":\"" + (it.selectedID[item]) + "\"}"
                                            else -> "]"
                                        }
                                    }
                                } else {
                                    for (item in 0..it.selectedID.size) {
                                        json += when {
                                            item == 0 -> ",\"" + (it.fieldId).toString() + "\":[{ \"id\":\"" + (it.selectedID[item]) + "\"}"
                                            item <= it.selectedID.size - 1 -> ",{ \"id\":\"" + (it.selectedID[item]) + "\"}"
                                            else -> "]"
                                        }
                                    }
                                }
                            }
                        }
                    }
                    is LabelField -> {
                        // Labels are sent as a plain string array.
                        if (it.selectedID.isNotEmpty()) {
                            if (json.isEmpty()) {
                                json += "{\"requestFieldValues\":{"
                                for (item in 0..it.selectedID.size) {
                                    json += when {
                                        item == 0 -> "\"" + (it.fieldId).toString() + "\":[\"" + (it.selectedID[item]) + "\""
                                        item <= it.selectedID.size - 1 -> ",\"" + (it.selectedID[item]) + "\""
                                        else -> "]"
                                    }
                                }
                            } else {
                                for (item in 0..it.selectedID.size) {
                                    json += when {
                                        item == 0 -> ",\"" + (it.fieldId).toString() + "\":[\"" + (it.selectedID[item]) + "\""
                                        item <= it.selectedID.size - 1 -> ",\"" + (it.selectedID[item]) + "\""
                                        else -> "]"
                                    }
                                }
                            }
                        }
                    }
                    is MultiSelectField -> {
                        val selectedIDs = it.selectedIDs
                        if (selectedIDs.isNotEmpty()) {
                            // Unlike single selects, "nFeed" is read from fieldType here. Such
                            // fields send a string array, and others an array of {"id":...}
                            // objects.
                            if (it.fieldType == "nFeed") {
                                if (json.isEmpty()) {
                                    json += "{\"requestFieldValues\":{"
                                    for (item in 0..selectedIDs.size) {
                                        json += when {
                                            item == 0 -> "\"" + (it.fieldId).toString() + "\":[\"" + (selectedIDs[item]) + "\""
                                            item <= selectedIDs.size - 1 -> ",\"" + (selectedIDs[item]) + "\""
                                            else -> "]"
                                        }
                                    }
                                } else {
                                    for (item in 0..selectedIDs.size) {
                                        json += when {
                                            item == 0 -> ",\"" + (it.fieldId).toString() + "\":[\"" + (selectedIDs[item]) + "\""
                                            item <= selectedIDs.size - 1 -> ",\"" + (selectedIDs[item]) + "\""
                                            else -> "]"
                                        }
                                    }
                                }
                            } else {
                                if (json.isEmpty()) {
                                    json += "{\"requestFieldValues\":{"
                                    for (item in 0..selectedIDs.size) {
                                        json += when {
                                            item == 0 -> "\"" + (it.fieldId).toString() + "\":[{ \"id\":\"" + (selectedIDs[item]) + "\"}"
                                            item <= selectedIDs.size - 1 -> ",{ \"id\":\"" + (selectedIDs[item]) + "\"}"
                                            else -> "]"
                                        }
                                    }
                                } else {
                                    for (item in 0..selectedIDs.size) {
                                        json += when {
                                            item == 0 -> ",\"" + (it.fieldId).toString() + "\":[{ \"id\":\"" + (selectedIDs[item]) + "\"}"
                                            item <= selectedIDs.size - 1 -> ",{ \"id\":\"" + (selectedIDs[item]) + "\"}"
                                            else -> "]"
                                        }
                                    }
                                }
                            }

                        }
                    }
                    is CascadingSelectField -> {
                        val mainValue = it.mainValue
                        val childValue = it.childValue
                        // A parent plus a child sends {"id":parent,"child":{"id":child}}, a parent
                        // alone sends {"id":parent}, and a child alone sends nothing.
                        if (mainValue.isNotEmpty() && childValue.isNotEmpty()) {
                            if (json.isEmpty()) json = "{\"requestFieldValues\":{" + "\"" + (it.fieldId!!).toString() + "\":{ \"id\":\"" + (it.mainSelectedID) + "\",\"child\": { \"id\" :\"" + (it.childSelectedID) + "\"}}"
                            else json += ",\"" + (it.fieldId!!).toString() + "\":{ \"id\":\"" + (it.mainSelectedID) + "\",\"child\": { \"id\" :\"" + (it.childSelectedID) + "\"}}"
                        } else if (mainValue.isNotEmpty() && childValue.isEmpty()) {
                            if (json.isEmpty()) json = "{\"requestFieldValues\":{" + "\"" + (it.fieldId!!).toString() + "\":{ \"id\":\"" + (it.mainSelectedID) + "\"}"
                            else json += ",\"" + (it.fieldId!!).toString() + "\":{ \"id\":\"" + (it.mainSelectedID) + "\"}"
                        }
                    }
                    is CheckBoxesField -> {
                        val selectedID = it.selectedID
                        if (selectedID.isNotEmpty()) {
                            if (json.isEmpty()) {
                                json += "{\"requestFieldValues\":{"
                                for (item in 0..it.selectedID.size) {
                                    json += when {
                                        // Each checkbox id passes through toInt() and is then
                                        // written as a quoted string inside {"id":...}.
                                        item == 0 -> "\"" + (it.fieldId).toString() + "\":[{ \"id\":\"" + (it.selectedID[item].toInt()) + "\"}"
                                        item <= it.selectedID.size - 1 -> ",{ \"id\":\"" + (it.selectedID[item].toInt()) + "\"}"
                                        else -> "]"
                                    }
                                }
                            } else {
                                for (item in 0..it.selectedID.size) {
                                    json += when {
                                        item == 0 -> ",\"" + (it.fieldId).toString() + "\":[{ \"id\":\"" + (it.selectedID[item].toInt()) + "\"}"
                                        item <= it.selectedID.size - 1 -> ",{ \"id\":\"" + (it.selectedID[item].toInt()) + "\"}"
                                        else -> "]"
                                    }
                                }
                            }
                        }
                    }
                    is RadioSelectField -> {
                        val selectedID = it.selectedID
                        // 0 means no option is chosen.
                        if (selectedID != 0) {
                            if (json.isEmpty()) json = "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":{\"id\":\"" + (it.selectedID) + "\"}"
                            else json += ",\"" + (it.fieldId).toString() + "\":{\"id\":\"" + (it.selectedID) + "\"}"
                        }
                    }
                }
            }
            // With no field values the object is still opened, so the closing text below produces
            // an empty requestFieldValues.
            if (json.isEmpty()) json += "{\"requestFieldValues\":{"
            if (attachmentDataTempIds != null && attachmentDataTempIds.isNotEmpty()) {
                for (attachmentItem in 0..attachmentDataTempIds.size) {
                    json += when {
                        // The attachment key gets a leading comma only when a field was already
                        // written, detected by the text not ending in "{". Example: temp ids t1
                        // and t2 add "attachment":["t1","t2"].
                        attachmentItem == 0 -> (if (json.endsWith("{")) "" else ",") + "\"attachment\":[\"" + (attachmentDataTempIds[attachmentItem]) + "\""
                        attachmentItem <= attachmentDataTempIds.size - 1 -> ",\"" + (attachmentDataTempIds[attachmentItem]) + "\""
                        else -> "]"
                    }
                }
            }
            // Closes requestFieldValues and adds serviceDeskId, requestTypeId and any
            // raiseOnBehalfOf; a null desk or type id is written as null.
            return json + "}," + "\"serviceDeskId\":" + serviceDeskID + "," + "\"requestTypeId\":" + requestTypeID + raiseOnBehalf + "}"
        }

        fun setUserData(activity: FragmentActivity?, userJson: JSONObject?, userInfoModel: UserInfoModel?, db: UserInfoInterface) {
            try {
                // Copies the user profile into the model, with defaults for missing keys, then
                // stores it on a background thread through BaseAppWebService. "avatars" must be
                // present. Without it, the forced lookup throws after the key is set but before
                // the remaining fields; nothing is stored, and the exception is logged.
                userInfoModel?.userKey = userJson!!.optString("key", "")
                userInfoModel?.userAvatar = userJson!!.optJSONObject("avatars")!!.optString("xlarge", "")
                userInfoModel?.userDisplayName = userJson!!.optString("displayName", "")
                userInfoModel?.userEmail = userJson!!.optString("email", "")
                userInfoModel?.canChangePassword = userJson!!.optBoolean("canChangePassword", false)
                userInfoModel?.canUpdateUser = userJson!!.optBoolean("canUpdateUser", false)
                userInfoModel?.allOpenRequestsCount = userJson!!.optInt("allOpenRequestsCount", 0)
                userInfoModel?.pendingApprovalsCount = userJson!!.optInt("pendingApprovalsCount", 0)
                userInfoModel?.approvalsCount = userJson!!.optInt("approvalsCount", 0)
                userInfoModel?.notificationType = userJson!!.optString("notificationType", "")
                userInfoModel?.canAdministerJIRA = userJson!!.optBoolean("canAdministerJIRA", false)
                userInfoModel?.agentForPortal = userJson!!.optBoolean("agentForPortal", false)
                userInfoModel?.accountId = userJson!!.optString("accountId", "")
                userInfoModel?.isNotificationEnabled = userInfoModel?.isNotificationEnabled
                doAsync {
                    BaseAppWebService.setUserData(db, userInfoModel)
                }
            } catch (e: Exception) {
                writeLogs(activity, "", "getUserInfo", null, false, null, e)
                LogFileClass(activity!!).apply {
                    error("======> setUserData Exception")
                    exception(e)
                    error("======> setUserData Exception")
                }
            }
        }

        fun isValidEmail(target: CharSequence?): Boolean {
            // Null is never valid; otherwise the platform's email pattern must match the whole
            // text.
            return if (target == null) {
                false
            } else {
                Patterns.EMAIL_ADDRESS.matcher(target).matches()
            }
        }

        fun popupSnackBarForCompleteUpdate(activity: AppCompatActivity, view: View, appUpdateManager: AppUpdateManager, updateListener: InstallStateUpdatedListener) {
            // Offers a restart once a downloaded app update is ready. The snackbar stays until
            // acted on. Its action first unregisters the install listener, then asks the update
            // manager to complete the update.
            val snackbar = Snackbar.make(view, activity.getString(R.string.updateCompleted), Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(activity.getString(R.string.restartApp)) {
                appUpdateManager.unregisterListener(updateListener)
                appUpdateManager.completeUpdate()
            }
            snackbar.setActionTextColor(activity.resources.getColor(R.color.colorPrimary))
            snackbar.show()
        }

        fun closeKeyBoard(activity: FragmentActivity) {
            // Does nothing when no view has focus; the activity must be an AppCompatActivity for
            // the cast.
            val view = activity.currentFocus
            if (view != null) {
                val appActivityForKeyBoard = (activity as AppCompatActivity)
                val imm = appActivityForKeyBoard.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(appActivityForKeyBoard.currentFocus?.windowToken, 0)
            }
        }

        fun showKeyboards(activity: Context, editText: EditText) {
            // Asks the input method to show the keyboard for editText.
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        }

        fun closeFragment(activity: FragmentActivity){
            // popBackStack is asynchronous. Exceptions thrown while queuing it are logged and
            // otherwise ignored.
            try {
                activity.supportFragmentManager.popBackStack()
            } catch (e: Exception) {
                LogFileClass(activity).apply {
                    error("======> closeFragment Exception")
                    exception(e)
                    error("======> closeFragment Exception")
                }
            }
        }

        fun extractJwtToken(htmlData: String): String {
            // Returns the content of the first meta tag named "jwtToken", or "" when the page has
            // none.
            val doc = Jsoup.parse(htmlData)
            val links = doc.getElementsByTag("meta")
            for (link in links) {
                val content = link.attr("content")
                val name = link.attr("name")
                if (name == "jwtToken") return content
            }
            return ""
        }

        fun failToLogin(it: Response, activity: AppCompatActivity) {
            // Maps a failed login status to a dialog. -1 shows the connection message and 401 the
            // unauthorized message. 403 shows a captcha hint when the
            // "X-Authentication-Denied-Reason" header is present and a forbidden message
            // otherwise. Any other status shows a wrong-URL help message.
            when (it.statusCode) {
                -1 -> {
                    MaterialDialog(activity).apply {
                        cornerRadius(10F)
                        title(R.string.alert)
                        message(R.string.unableToConnect)
                        positiveButton(R.string.ok)
                        show()
                    }
                }
                401 -> {
                    MaterialDialog(activity).apply {
                        cornerRadius(10F)
                        title(R.string.alert)
                        message(R.string.unAuthorized)
                        positiveButton(R.string.ok)
                        show()
                    }
                }
                403 -> {
                    if (it.headers.containsKey("X-Authentication-Denied-Reason")){
                        MaterialDialog(activity).apply {
                            cornerRadius(10F)
                            title(R.string.alert)
                            message(R.string.captchaHelp)
                            positiveButton(R.string.ok)
                            show()
                        }
                    }else{
                        MaterialDialog(activity).apply {
                            cornerRadius(10F)
                            title(R.string.alert)
                            message(R.string.forbidden)
                            positiveButton(R.string.ok)
                            show()
                        }
                    }
                }
                else -> {
                    MaterialDialog(activity).apply {
                        cornerRadius(10F)
                        title(R.string.help)
                        message(R.string.wrongUrl)
                        positiveButton(R.string.ok)
                        show()
                    }
                }
            }
        }

        fun getRequestTypeImage(activity: FragmentActivity,requestType: JSONObject?,userInfoModel: UserInfoModel): String{
            // Cloud request types use their "iconUrl" with "&format=png" appended, so a missing
            // icon URL yields just that suffix. Server types pass their "icon" id to getImage for
            // a relative avatar path. requestType may be null only on server; on cloud the !!
            // throws.
            return if (userInfoModel.isCloud!!) {  //if cloud
                val iconUrl = requestType?.optString("iconUrl", "")
                iconUrl!! + "&format=png"
            } else {
                getImage(requestType?.optString("icon", ""),activity) //If Server
            }
        }

        fun initiateBottomSheet(
            context: FragmentActivity,
            issueId: String?,
            portalId: String?,
            supportedItemsArrayList: ArrayList<String>?,
            notifyText: String?,
            notifyId: String?,
            transitionItems: ArrayList<TransitionModel>?,
            globalUser: GlobalVariableClass?,
            issueType: String?,
            doTransition: () -> Unit,
            shareWith: () -> Unit,
            startNotifyAction: () -> Unit,
            onNotifyFail: (Response) -> Unit,
            getAvailableActionsSuccess: (Any?) -> Unit,
            getAvailableActionsFail: (Response) -> Unit,
            hideIndicator: () -> Unit
        ) {
            // Opens the action sheet for one request. All ids, lists and texts are forced
            // non-null. BottomSheetActionHandler receives every callback together with the ids and
            // user it needs.
            val bottomSheetDialog = CustomActionBottomDialogFragment.newInstance(
                supportedItemsArrayList!!,
                notifyText!!,
                notifyId!!,
                transitionItems!!,
                issueId!!,
                portalId!!,
                BottomSheetActionHandler(
                    doTransition,
                    context,
                    shareWith,
                    globalUser,
                    portalId,
                    issueId,
                    notifyId,
                    issueType,
                    hideIndicator,
                    startNotifyAction,
                    getAvailableActionsSuccess,
                    getAvailableActionsFail,
                    onNotifyFail
                )
            )
            bottomSheetDialog.show(context.supportFragmentManager, "ActionBottomDialog")
        }

        fun writeExceptionsLogs(activity: FragmentActivity, fileName: String, exception: Exception?, message: String) {
            // Logs through writeLogs with an empty URL, which records only the exception message,
            // then writes the stack between the given message lines. With a null exception,
            // writeLogs writes its success-shaped info block instead, and only the message lines
            // follow.
            writeLogs(activity, "", fileName, null, false, null, exception)
            LogFileClass(activity).apply {
                error(message)
                exception?.let { exception(it) }
                error(message)
            }
        }

        fun getJwtStringFromJSoup(htmlData: String):String{
            val doc = Jsoup.parse(htmlData)
            // Takes the first element with class "ap-iframe-body-script" and keeps the text
            // between "\"contextJwt\": \"" and the next "\",". get(0) throws when no such element
            // exists. A missing start marker leaves the whole script text for the second cut.
            var jwtString = doc.getElementsByClass("ap-iframe-body-script").get(0).data()
            jwtString = jwtString.substringAfter("\"contextJwt\": \"")
            return jwtString.substringBefore("\",")
        }

        fun getDynamicCloudErrorMessage(context:Context,errorMessage:ArrayList<Pair<String,String>>): Spannable {
           // Builds the error text shown under a dynamic cloud field. More than one message gives
           // the first one, then ", ", then the moreErrors string filled with "N or". The span
           // starts right after the first message and covers the separator and that text, colored
           // and underlined. Example: a first message of 8 characters and a more text of length L
           // span from 8 to 8 + L + 2. A single message is shown plain; the list must not be
           // empty.
           return if (errorMessage.size>1){
                val text: Spannable = SpannableString(errorMessage[0].second+", "+context.getString(R.string.moreErrors, "${errorMessage.size} or"))
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    text.setSpan(ForegroundColorSpan(context.resources?.getColor(
                        R.color.linkColor, null)!!),
                        errorMessage[0].second.length,errorMessage[0].second.length+context.getString(R.string.moreErrors, "${errorMessage.size} or").length+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    text.setSpan(ForegroundColorSpan(context.resources?.getColor(
                        R.color.linkColor)!!),
                        errorMessage[0].second.length,errorMessage[0].second.length+context.getString(R.string.moreErrors, "${errorMessage.size} or").length+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                text.setSpan(UnderlineSpan(),
                    errorMessage[0].second.length,errorMessage[0].second.length+context.getString(R.string.moreErrors, "${errorMessage.size} or").length+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text
            }else{
               SpannableString(errorMessage[0].second)
            }
        }

        fun showDynamicErrorDialog(context:Context, errorMessage:ArrayList<Pair<String,String>>, allErrorsForThisField: ArrayList<String>) {
            // Each entry of allErrorsForThisField is read as "key-text". Entries whose key matches
            // an error pair use that pair's message and are marked true. Unmatched ones use the
            // text between the first and second "-" and are marked false. Example: "E1-Missing"
            // with pair ("E1","Fill this") gives ("Fill this", true), and "E2-Too long" with no
            // pair gives ("Too long", false). The dialog is shown on the UI thread.
            val newErrorArray = ArrayList<Pair<String, Boolean>>()
            for (k in allErrorsForThisField.indices){
                var found = false
                for (i in errorMessage.indices){
                    if (allErrorsForThisField[k].split("-")[0] == errorMessage[i].first){
                        newErrorArray.add(Pair(errorMessage[i].second,true))
                        found = true
                    }
                }
                if (!found){
                    newErrorArray.add(Pair(allErrorsForThisField[k].split("-")[1],false))
                }
            }
            context.runOnUiThread(DynamicErrorDialogShower(context,newErrorArray))
        }

        /** The server's error text from a failed response, or its HTTP message when the body has none. */
        fun getErrorMessage(response: Response): String {
            // Example: {"errorMessage":"Denied"} gives "Denied"; an empty or non-JSON body gives
            // the HTTP status message.
            val body = try { JSONObject(String(response.data)) } catch (e: Exception) { JSONObject() }
            return body.optString("errorMessage").ifEmpty { body.optString("errorMessages").ifEmpty { response.responseMessage } }
        }

        fun writeIssues(context: Context?, message: String, issueId: String, viewName: String) {
            // Logs one error line tagged with the issue id and the view name.
            LogFileClass(context).error("======> Issue $issueId ($viewName) : $message")
        }

        fun writeFailLogs(context: Context?, className: String, methodName: String, response: Response) {
            // Logs a failed response as an error block, labelled with the class and method names
            // and the response URL.
            writeLogs(context, response.url.toString(), "$className - $methodName", response, true)
        }

    }
}

package Utils

import Fields.CheckBoxesField
import Fields.DateTimeField
import Fields.LabelField
import Fields.MultiSelectField
import Fields.MultiUserPickerField
import Fields.MultilineTextField
import Fields.RadioSelectField
import Fields.ReadOnlyTextField
import Fields.SingleSelectField
import Fields.SingleUserPickerField
import android.app.NotificationManager
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.json.responseJson
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred
import org.json.JSONArray
import org.json.JSONObject

class UtilsClass {

    fun notificationProgressBarBuilder(context: AppCompatActivity, bytesDownloaded: Long, totalBytesToDownload: Long) {
        var context = context
        val notificationManager = context
                .getSystemService(AppCompatActivity.NOTIFICATION_SERVICE) as NotificationManager
        val notificationBuilder = NotificationCompat.Builder(context)
        notificationBuilder.setContentTitle(context.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.updating))
                .setContentText(context.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.updateProgress)).setSmallIcon(com.infosysta.mobile.mfjsdp.autohall.R.drawable.download)
        val mNotifyManager = notificationManager

        // Sleeping and re-notifying run on a separate thread so the one-second waits never block
        // the caller's thread.
        Thread(Runnable {
            var bytesDownloaded = bytesDownloaded
            val totalBytesToDownload = totalBytesToDownload
            val notificationBuilder = notificationBuilder
            // The loop stops only once bytesDownloaded exceeds totalBytesToDownload, so it ends
            // after the pass where they are equal; nothing in this loop changes bytesDownloaded,
            // so when it starts at or below the total the thread keeps posting the same percentage
            // once a second.
            while (bytesDownloaded <= totalBytesToDownload) {
                // Dividing as Float keeps the fraction; Long division would give 0 for every value
                // below the total. With 250 of 1000 bytes, fr is 0.25 and pr is 25. A total of
                // zero with zero bytes gives NaN, which toInt turns into 0.
                val fr = bytesDownloaded.toFloat() / totalBytesToDownload
                val pr = (fr * 100).toInt()
                // progress is a percentage, so the maximum is 100
                notificationBuilder.setProgress(100, pr, false)
                // Reusing one ID makes each notify replace the same notification instead of
                // stacking new ones.
                val NOTIFICATION_ID = 1
                mNotifyManager.notify(NOTIFICATION_ID, notificationBuilder.build())
                try {
                    Thread.sleep(1000)
                } catch (ie: InterruptedException) {
                    // An interrupt is logged and the loop keeps going; it does not end the thread.
                    val lfc = LogFileClass(context)
                    lfc.error("======> notificationProgressBarBuilder Exception")
                    lfc.exception(ie)
                    lfc.error("======> notificationProgressBarBuilder Exception")
                }

            }
            // Passing max 0 and progress 0 to setProgress takes the bar off the notification,
            // leaving only the completed text.
            notificationBuilder.setContentText(context.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.updateCompleted))
                    .setProgress(0, 0, false)
            // Same ID as the progress updates, so the completed message replaces the progress
            // notification.
            val NOTIFICATION_ID = 1
            mNotifyManager.notify(NOTIFICATION_ID, notificationBuilder.build())
        }).start()
    }
    /**
     * Two login routes run in order: the portal form login first, then the JSON authenticate
     * endpoint only when the first answers without loginSucceeded set to true. A failure of the
     * first request goes straight to onLoginFail, without trying the second.
     */
    fun doLogin(activity: AppCompatActivity, fileName: String, baseUrl: String, userName: String, password: String, onLoginSuccess: () -> Unit,
                onLoginException: () -> Unit = {}, onLoginModelFail: (Response) -> Unit = {}, onLoginFail: () -> Unit = {}) {
        val utilsClass = UtilsClass()

        val url = baseUrl + "/servicedesk/customer/user/login"
        // Form field names expected by the portal login endpoint; os_cookie set to "true" asks for
        // a cookie-backed session.
        val params: MutableList<Pair<Any?, Any?>?> = arrayListOf("os_username" to userName, "os_password" to password, "os_cookie" to "true")

        utilsClass.doPromise(activity, activityCallingMethod = fileName, url = url, method = "POST",
                parameters = params, retriesOnConnectionExceptions = true)

                .success { result ->
                    val responseResult = result.optBoolean("loginSucceeded", false)
                    if (responseResult) {
                        onSuccessFullLoggedIn(activity, userName, baseUrl, password, onLoginException, onLoginSuccess, onLoginModelFail)

                    } else {
                        // Portal login did not succeed: try the JSD login authentication endpoint
                        val oAuthUtilsClass = UtilsClass()

                        val headers = mapOf("Content-Type" to "application/json")

                        val OAuthUrl = "$baseUrl/jsd-login/v1/authentication/authenticate"
                        // This endpoint takes a JSON body with email and password, unlike the form
                        // parameters of the first request.
                        val OAuthParams: String = JSONObject()
                                .put("email", userName)
                                .put("password", password)
                                .toString()
                        // accept is set to "none" here, unlike the first call, which keeps the
                        // default.
                        oAuthUtilsClass.doPromise(activity, activityCallingMethod = fileName, accept = "none",
                                headers = headers, url = OAuthUrl, method = "POST", stringRequestBody = OAuthParams, retriesOnConnectionExceptions = true)
                                .success(doLoginAuthenticatedHandler(this, activity, userName, baseUrl, password, onLoginException, onLoginSuccess, onLoginModelFail))
                                .fail(doLoginAuthFailHandler(activity, onLoginFail))
                    }
                }
                .fail(doLoginOuterFailHandler(activity, onLoginFail))
    }

    /**
     * Runs after a successful login to load the user and organisations models, sending the session
     * cookie stored in preferences.
     */
    internal fun onSuccessFullLoggedIn(activity: AppCompatActivity, userName: String, baseUrl: String, password: String,
                                       onLoginException: () -> Unit, onLoginSuccess: () -> Unit, onLoginModelFail: (Response) -> Unit) {
        val utilsClass = UtilsClass()

        val preferences = activity.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)

        // If no cookie has been stored yet, an empty Cookie header is sent.
        val header = mapOf("Cookie" to preferences.getString("headerCookies", "")!!,
                "Content-Type" to "application/json")
        val url = "$baseUrl/rest/servicedesk/1/customer/models"
        val params: String = JSONObject()
                .put("models", JSONArray().put("user").put("organisations"))
                .toString()
        utilsClass.doPromise(activity, activityCallingMethod = "LoginActivity", headers = header, url = url,
                method = "POST", stringRequestBody = params)
                .success(onSuccessFullLoggedInHandler(activity, onLoginException, userName, baseUrl, password, this, onLoginSuccess))
                .fail(onSuccessFullLoggedInFailHandler(activity, onLoginModelFail))
    }

    /**
     * Server variant: posts dataBodyString and passes the parsed result to onSuccess.
     */
    fun getNFeedFieldsData(activity: AppCompatActivity, fileName: String = "ScreenFields", baseUrl: String, headers: Map<String, String>,
                           dataBodyString: String, onSuccess: (JSONObject) -> Unit,
                           onFail: (Response) -> Unit = {}) {
        val utilsClass = UtilsClass()
        utilsClass.doPromise(activity, activityCallingMethod = fileName, headers = headers, url = baseUrl, method = "POST",
                stringRequestBody = dataBodyString)
                .success(getNFeedFieldsDataSuccessHandler(onSuccess))
                .fail(getNFeedFieldsDataFailHandler(onFail))
    }

    /**
     * Cloud variant: a GET with no body to the same kind of address.
     */
    fun getNFeedFieldsDataCloud(activity: AppCompatActivity, fileName: String = "ScreenFields", baseUrl: String, headers: Map<String, String>,
                                onSuccess: (JSONObject) -> Unit, onFail: (Response) -> Unit = {}) {
        val utilsClass = UtilsClass()
        utilsClass.doPromise(activity, activityCallingMethod = fileName, headers = headers, url = baseUrl, method = "GET")
                .success(getNFeedFieldsDataCloudSuccessHandler(onSuccess))
                .fail(getNFeedFieldsDataCloudFailHandler(onFail))
    }

    /**
     * Builds a JSON object keyed by field ID for each ID listed in directParent, taking the value
     * from the matching field in fieldsArray. A null or empty directParent gives an empty object;
     * a non-empty directParent with a null fieldsArray throws. When two fields share an ID, the
     * later one overwrites the earlier.
     */
    fun getNFeedFormData(directParent: JSONArray?, fieldsArray: ArrayList<Any>?): JSONObject {
        var fields: JSONObject = JSONObject()
        if (directParent != null) {
            if (directParent.length() > 0) {
                for (index in 0 until directParent.length()) {
                    for (index2 in 0 until fieldsArray!!.size) {
                        // Each field type has its own value shape: plain values go in a
                        // one-element array, while select and user-picker types go in as a JSON
                        // string holding an inputValues array.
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
                                    // Copies the selected IDs into a new list so the array holds a
                                    // snapshot of the selection.
                                    val selectedIds: ArrayList<String> = arrayListOf()
                                    for (x in 0 until (fieldsArray[index2] as CheckBoxesField).selectedID.size) {
                                        selectedIds.add((fieldsArray[index2] as CheckBoxesField).selectedID[x])
                                    }
                                    fields.put((fieldsArray[index2] as CheckBoxesField).fieldId!!,
                                            JSONArray().put(selectedIds))
                                }
                            is RadioSelectField ->
                                if ((fieldsArray[index2] as RadioSelectField).fieldId == directParent.getString(index)) {
                                    // String interpolation sends the selected ID as a string,
                                    // including "null" when nothing is selected.
                                    fields.put((fieldsArray[index2] as RadioSelectField).fieldId!!,
                                            JSONArray().put("${(fieldsArray[index2] as RadioSelectField).selectedID}"))
                                }
                            is ReadOnlyTextField ->
                                if ((fieldsArray[index2] as ReadOnlyTextField).fieldId == directParent.getString(index)) {
                                    val ids: ArrayList<String> = (fieldsArray[index2] as ReadOnlyTextField).selectedIds
                                    // Only the first selected ID is sent; with no selection the
                                    // field is left out entirely.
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

    fun getRequestsTypesForKbArticles(activity: FragmentActivity?, baseUrl: String, searchQuery: String, serviceDeskID: Int, fileName: String,
                                      resultLimit: Int = 20, globalUser: GlobalVariableClass): Promise<JSONObject, Exception> {
        val deferred = deferred<JSONObject, Exception>()
        // A serviceDeskID of 0 leaves out the serviceDeskId filter, so request types are searched
        // across all desks.
        val url: String = if (serviceDeskID != 0) {
            "$baseUrl/rest/servicedesk/search/1/search/request-type?query=$searchQuery&resultLimit=$resultLimit&serviceDeskId=$serviceDeskID"
        } else {
            "$baseUrl/rest/servicedesk/search/1/search/request-type?query=$searchQuery&resultLimit=$resultLimit"
        }
        val header = globalUser.userAuthentication
        // searchQuery is inserted into the URL exactly as given, with no encoding applied here.
        url.httpGet().header(header).responseJson(getRequestsTypesForKbArticlesCallback(deferred, activity, url, fileName, this))
        // The promise is settled later by the response callback, not at the point it is returned.
        return deferred.promise
    }


}

package Utils

import Models.UserInfoModel
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpDelete
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.httpPut
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.infosysta.mobile.mfjsdp.autohall.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.BuildConfig
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred
import org.jetbrains.anko.doAsync
import java.io.File

class UtilsClass(private val context: FragmentActivity?) {
    fun registerToPushNotification(
        userkey: String?, accountId: String?,
        userInfoModel: UserInfoModel
    ) {
        val lfc = LogFileClass(context!!)
        // Throws if isCloud is unset, as does buildParams.
        val isCloud = userInfoModel.isCloud!!

        val params = buildParams(userkey, accountId, userInfoModel)

        val url =
            if (isCloud) "https://apps.vendor.example/branded-mobile-for-jira-service-desk-portal/branded/mfjsdc/Customer$params" else "${userInfoModel.url}/plugins/servlet/branded/mfjsdc/Customer$params"

        lfc.info("Start registering for push notifications")

        // The header map holds the single pair from the model's authentication.
        val head = mapOf(
            userInfoModel.authentication
        )
        doPromise(
            context,
            headers = head,
            fileName = "registerFromNotification",
            url = url,
            method = "POST",
            responseType = "string"
        ).success {
                lfc.info("Register to push notification success -> $url")

                // The flag is set only on a 2xx reply, which lets unRegisterFromPushNotification
                // decide whether a logout call is needed.
                val editor = context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit()
                editor.putBoolean("isRegisteredToPushNotification", true)
                editor.apply()
            }.fail {
                lfc.error("Register to push notification failed", it)
            }
    }

    private fun buildParams(
        userkey: String? = "",
        accountId: String? = "",
        userInfoModel: UserInfoModel
    ): String {
        // Empty values fall back to the ones stored in the user model
        val userkey = if (!userkey?.isNotEmpty()!!) {
            // Throws if the model has no userKey, even on cloud, where this value is not sent.
            userInfoModel.userKey!!
        } else userkey

        val accountId = if (!accountId?.isNotEmpty()!!) {
            // Throws if the model has no accountId, even off cloud, where this value is not sent.
            userInfoModel.accountId!!
        } else accountId


        val isCloud = userInfoModel.isCloud!!
        val cloudBaseUrl = if (isCloud) {
            "&cloudBaseUrl=${userInfoModel.url}"
        } else {
            ""
        }

        // On cloud the accountId is sent as userKey, otherwise the userkey; the push token comes
        // from "TOKEN" in myPreferences and is "" if never stored. cloudBaseUrl is appended only
        // on cloud, so a server result looks like "?userKey=u&deviceType=android&token=t".
        return "?userKey=${if (isCloud) accountId else userkey}&deviceType=android&token=${context?.getSharedPreferences(
            "myPreferences", Context.MODE_PRIVATE)?.getString("TOKEN", "")}$cloudBaseUrl"
    }

    fun unRegisterFromPushNotification(terminateUser: Boolean = false, userInfoModel: UserInfoModel?) {
        val lfc = LogFileClass(context!!)

        // The logout call is sent only if an earlier registration succeeded and set this flag.
        if (context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getBoolean("isRegisteredToPushNotification", false)) {
            // Uses the model's userKey and accountId, since no overrides are passed.
            val params = buildParams(userInfoModel = userInfoModel!!)

            val url =
                if (userInfoModel.isCloud!!) "https://apps.vendor.example/branded-mobile-for-jira-service-desk-portal/branded/mfjsdc/CustomerLogout$params" else "${userInfoModel.url}/plugins/servlet/branded/mfjsdc/CustomerLogout$params"

            val head = mapOf(
                userInfoModel.authentication
            )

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
                    // terminateUser only adds a log line; the flag is cleared either way.
                    if (terminateUser) {
                        lfc.info("User session terminated")
                    }
                }.fail {
                    // The failure is logged on a background thread, while the register failure
                    // path logs directly.
                    doAsync {
                        lfc.error("UnRegister from push notification failed", it)
                    }
                }

        }
    }

    fun doPromise(
        activityFragment: FragmentActivity,
        headers: Map<String, String> = emptyMap(),
        fileName: String,
        url: String,
        method: String = "GET",
        responseType: String = "obj",
        imagePath: String = "",
        imageKeyName: String = "",
        dataArray: ArrayList<Pair<String, Any>>? = arrayListOf<Pair<String, Any>>(),
        dataBodyString: String = "",
        downloadType: String = "",
        downloadPrefix: String = "temp",
        downloadSuffix: String = ".tmp",
        isLogin: Boolean = false,
        onDownloadProgress: (Int) -> Unit =
            { onDownloadProgressDefault() }
    ):
            Promise<Any, Response> {

        val deferred = deferred<Any, Response>()

        val gvc = activityFragment.application as GlobalVariableClass

        // Until the add-on API version has been validated, every non-cloud request except the
        // version check itself is skipped and the returned promise is never resolved or rejected,
        // so its success and fail handlers never run.
        if (fileName != "getApiVersion" && !gvc.validAddOnAPIVersion && !gvc.isCloud) {
            handleAddonErrorMessages(activityFragment, gvc)

        } else {
            // Only 200 and 201 count as success in every branch; any other method name leaves the
            // promise pending.
            when (method) {
                "DOWNLOAD" -> {
                    // Only "get" and "download" start a request; any other downloadType leaves the
                    // promise pending.
                    if (downloadType == "get") {
                        url.httpGet()
                            .header(headers)
                            .response { _, response, _ ->
                                if (response.statusCode == 200 || response.statusCode == 201) {
                                    deferred.resolve(response)
                                } else {
                                    // A non-2xx status resolves rather than rejects, so callers of
                                    // "DOWNLOAD" with "get" must check whether the value is a
                                    // Response or an Int status code.
                                    deferred.resolve(response.statusCode)
                                }

                            }
                    }

                    if (downloadType == "download") {
                        Fuel.download(url)
                            .fileDestination { _, _ ->
                                File.createTempFile(downloadPrefix, downloadSuffix)
                            }.progress { readBytes, totalBytes ->

                                activityFragment.runOnUiThread {
                                    // When the server sends no length, totalBytes is 0 and the
                                    // float division gives Infinity or NaN, which toInt() clamps
                                    // to Int.MAX_VALUE or 0. Example: 512 of 2048 bytes gives 25.
                                    onDownloadProgress.invoke((readBytes.toFloat() / totalBytes * 100).toInt())
                                }

                            }.header(headers)
                            .response { _, response, result ->

                                val (bytes, _) = result
                                // Success is judged only by having bytes, not by the status code,
                                // unlike the other branches.
                                if (bytes != null) {
                                    deferred.resolve(bytes)
                                } else {
                                    deferred.reject(response)
                                }

                            }
                    }
                }

                "UPLOAD" -> {
                    Fuel.upload(url)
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
                                                    // "int" returns the inObject() view of the JSON, not
                                                    // a parsed integer.
                                                    deferred.resolve(result.value.inObject())
                                                }
                                                "string" -> {
                                                    deferred.resolve(result.value.content)
                                                }
                                                else -> {
                                                    // Any unrecognised responseType resolves with the
                                                    // raw JSON value.
                                                    deferred.resolve(result.value)
                                                }
                                            }
                                        }
                                        is Result.Failure -> {
                                            deferred.reject(response)
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Parsing errors such as array() on an object body reject with
                                    // the response instead of escaping the callback.
                                    deferred.reject(response)
                                }
                            } else {
                                deferred.reject(response)
                            }
                        }
                }

                "GET" -> {

                    try {
                        url.httpGet().header(headers)
                            .responseJson { _, response, result ->
                                if (response.statusCode == 200 || response.statusCode == 201) {

                                    try {

                                        when (result) {
                                            is Result.Success -> {
                                                // Every successful GET overwrites the stored
                                                // cookies, while POST stores them only when isLogin
                                                // is set.
                                                setCookies(activityFragment,response)
                                                when (responseType) {
                                                    "array" -> {
                                                        deferred.resolve(result.value.array())
                                                    }
                                                    "obj" -> {
                                                        deferred.resolve(result.value.obj())
                                                    }
                                                    "int" -> {
                                                        deferred.resolve(result.value.inObject())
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
                        // This catch only sees errors raised while building the request; network
                        // and parse errors arrive through the callback. The promise is rejected
                        // with an empty error response before the dialog is shown.
                        deferred.reject(Response.error())
                        doAsync{
                            var message = "Failed to execute API request due to an error!"
                            handleErrorMessages(activityFragment, message)
                            val msg = "$message Error : Code ${Framework.errorCode}  $e \n -> $url"
                            // Dialogs must be built on the UI thread, while the message handling
                            // above runs in the background.
                            activityFragment.runOnUiThread {
                                var alertBox = AlertBox()
                                alertBox.newAlertBox(activityFragment, "Error", Framework.errorCode, message, msg)
                            }
                        }
                    }
                }

                "PUT" -> {

                    // A null dataArray throws here; the default is an empty list, which selects
                    // the raw body branch.
                    if (dataArray!!.isNotEmpty()) {

                        // With an image path, the form fields and the file go as a multipart
                        // upload instead of a plain PUT.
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
                                                            deferred.resolve(result.value.inObject())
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
                                                            deferred.resolve(result.value.inObject())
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

                        // With no form fields, dataBodyString is sent as the body, which is empty
                        // by default.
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
                                                        deferred.resolve(result.value.inObject())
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

                    // Same rules as PUT: a null dataArray throws, non-empty fields choose form or
                    // multipart, and an empty list sends dataBodyString.
                    if (dataArray!!.isNotEmpty()) {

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
                                                            deferred.resolve(result.value.inObject())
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

                            url.httpPost(dataArray)
                                .header(headers)
                                .responseJson { _, response, result ->
                                    if (response.statusCode == 200 || response.statusCode == 201) {
                                        try {
                                            when (result) {
                                                is Result.Success -> {
                                                    // Cookies are kept only for login calls, so other
                                                    // POSTs do not replace the session.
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
                                                            deferred.resolve(result.value.inObject())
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

                        url.httpPost()
                            .header(headers)
                            .body(dataBodyString)
                            .responseJson { _, response, result ->

                                if (response.statusCode == 200 || response.statusCode == 201) {

                                    try {
                                        when (result) {
                                            is Result.Success -> {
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
                                                        deferred.resolve(result.value.inObject())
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

                    // Returns the plain text body. Unlike the JSON methods, a non-2xx status or an
                    // exception resolves with the Int status code, while a failed read on 2xx
                    // rejects.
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
                                                    deferred.resolve(result.value.inObject());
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
        return deferred.promise
    }

    internal fun setCookies(activityFragment: FragmentActivity, response: Response){
        // Each Set-Cookie value is cut down and the results are joined with no separator, so the
        // stored string relies on each kept value ending in its own ";".
        val cookies = response.header("Set-Cookie")

        // With no Set-Cookie header the stored cookies are left as they were, not cleared.
        if (cookies.isNotEmpty()) {
            var fillteredCookies = ""
            for (cookie in cookies) {
                var ck = cookie
                // Only the first matching pattern applies to each cookie. A Max-Age match drops
                // everything from " Max-Age=" to the end, so later attributes such as Path go too.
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
            // A second pass renames any SecureJSESSIONID that the else-if chain skipped because an
            // earlier pattern matched first.
            if (fillteredCookies.indexOf("SecureJSESSIONID") != -1){
                ckFinal = fillteredCookies.replace("SecureJSESSIONID", "JSESSIONID")
            }

            val editor = activityFragment.getSharedPreferences("myPreferences", Context
                .MODE_PRIVATE).edit()
            editor.putString("headerCookies", ckFinal)
            editor.apply()

        }
    }

    fun handleAddonErrorMessages(activity: FragmentActivity,
                                 globalUser: GlobalVariableClass) {
        // A differing add-on version that is still in the compatible list only gets a dismissable
        // warning, and requests are not blocked.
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
        // A version outside the compatible list marks the add-on invalid, which makes doPromise
        // skip later non-cloud requests, and shows a dialog that cannot be cancelled and has no
        // button.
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

}

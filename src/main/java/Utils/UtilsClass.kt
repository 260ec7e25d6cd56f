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

class UtilsClass(val context: FragmentActivity? = null) {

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
            val lfc = LogFileClass(context)
            lfc.error("======> getReadMoreLabel Exception")
            lfc.exception(e)
            lfc.error("======> getReadMoreLabel Exception")
        }
    }

    fun getApiFieldsPromise(globalUser : GlobalVariableClass?, requestTypeId : Int, serviceDeskID :  Int, activity: FragmentActivity?, fileName : String) : Promise<JSONObject, Exception> {
        val deferred = deferred<JSONObject, Exception>()
        // A null globalUser gives a URL starting with "null", but the !! on the next line throws
        // before any request is sent.
        val url =  "${globalUser?.baseUrl}/rest/servicedeskapi/servicedesk/$serviceDeskID/requesttype/$requestTypeId/field"
        url.httpGet()
            .header(globalUser!!.userAuthentication)
            .responseJson(ApiFieldsHandler(deferred, activity, url, fileName, this))
        return deferred.promise
    }

    fun getInsightFieldsDetails(globalUser : GlobalVariableClass?, requestTypeId : Int, activity: FragmentActivity?, fileName: String, onSuccess : (Any) -> Unit, onFailure : (Response) -> Unit){
        doPromise(
            activity = activity!!,
            headers = mapOf(globalUser!!.userAuthentication),
            fileName = fileName,
            url = "${globalUser.baseUrl}/rest/insight/1.0/servicedesk/portalconfig?requestTypeId=$requestTypeId",
            method = "GET"
        ).success(InsightFieldsSuccessHandler(onSuccess)).fail(InsightFieldsFailHandler(onFailure))
    }

    fun createRequestPromise(userInfoModel: UserInfoModel, portalID : Int, requestTypeID : Int, createDataString: ArrayList<Pair<String, Any>>? = ArrayList(), cookieString: String, activity: FragmentActivity, atlToken: String, fileName: String, onSuccess : (Any) -> Unit, onFailure : (Response) -> Unit){
        doPromise(
            activity = activity,
            headers = getHeaders(userInfoModel, cookieString),
            fileName = fileName,
            url = "${userInfoModel.url}/servicedesk/customer/portal/${portalID}/create/${requestTypeID}",
            method = "POST",
            bodyParametersElev = createDataString
        ).success(CreateRequestSuccessHandler(onSuccess)).fail(CreateRequestFailHandler(createDataString, atlToken, onFailure))
    }

    fun createAPIRequestPromise(userInfoModel: UserInfoModel, createDataString: String = "", activity: FragmentActivity, fileName: String, onSuccess : (Any) -> Unit, onFailure : (Response) -> Unit){
        doPromise(
            activity = activity,
            headers = mapOf(userInfoModel.authentication, "Content-Type" to "application/json"),
            fileName = fileName,
            url = "${userInfoModel.url}/rest/servicedeskapi/request",
            method = "POST",
            body = createDataString
        ).success(ApiRequestSuccessHandler(onSuccess)).fail(ApiRequestFailHandler(onFailure))
    }

     fun getImagesTemporaryIdsPromise(fileUrl : String, index : Int, userInfoModel: UserInfoModel?, serviceDeskID: Int, activity: AppCompatActivity, attachmentsField: AttachmentsField?, pb_indicator : ProgressBar, fileName: String) : Promise<JSONObject, Response> {
        val deferred = deferred<JSONObject, Response>()
         val url = "${userInfoModel?.url}/rest/servicedeskapi/servicedesk/$serviceDeskID/attachTemporaryFile"
        Fuel.upload(url)
            .add(FileDataPart(File(fileUrl), name = "file"))
            .header(mapOf(userInfoModel!!.authentication, "X-Atlassian-Token" to "nocheck", "X-ExperimentalApi" to "opt-in"))
            .requestProgress(ImagesUploadProgressHandler(activity, attachmentsField, index))
            .responseJson(ImagesTemporaryIdsHandler(deferred, activity, url, fileName, this, pb_indicator))
        return deferred.promise
    }

    fun checkLicence(onSuccess: () -> Unit = {}, onFailure: (String, Response?) -> Unit = { _, _ -> }, userInfoModel: UserInfoModel, db: UserInfoInterface, fileName : String = "") {
        // Check for addon license validation every 24 hours
        if (context?.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)?.getLong("checkLicenseTimer", 0)?.toInt() != 0 &&
            System.currentTimeMillis() - context?.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)?.getLong("checkLicenseTimer", 0)!! < 86400000L) {
            onSuccess()
        } else {
            doPromise(
                activity = context,
                headers = mapOf(userInfoModel.authentication),
                fileName = if (fileName.isEmpty()) "getApiVersion" else "checkLicence",
                url = if (userInfoModel.isCloud!!) "https://license-service.example/branded-mobile-for-jira-service-desk-portal/branded/mfjsdc/license?cloudBaseUrl=${userInfoModel.url}&userKey=${if (userInfoModel.isCloud!!) userInfoModel.accountId else userInfoModel.userKey}" else "${userInfoModel.url}/plugins/servlet/branded/mfjsdc/license"
            ).success { result ->
                try {
                    val editor = context!!.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit()
                    val log = LogFileClass(context)

                    // For cloud users the stored version is always the fixed up-to-date label,
                    // whatever version the response reports.
                    editor.putString("addOnVersion", getAddOnVersion((result as JSONObject).optString("version", ""), userInfoModel)) //If cloud add-on then show "Cloud Add-on Up-To-Date" else show add-on version
                    when ((result as JSONObject).optString("result", "")) {
                        "licenseExpired" -> {
                            log.error("======> licenseExpired")
                            editor.putBoolean("isValidAddOn", false)
                            unRegisterFromPushNotification(userInfoModel = userInfoModel)
                            userInfoModel.setNotificationEnabled(0)
                            onFailure("licenseExpired", null)
                        }
                        "noLicense" -> {
                            log.error("======> noLicense")
                            editor.putBoolean("isValidAddOn", false)
                            unRegisterFromPushNotification(userInfoModel = userInfoModel)
                            userInfoModel.setNotificationEnabled(0)
                            onFailure("noLicense", null)
                        }
                        "valid" -> {
                            log.info("======> valid license")
                            // Only a "valid" result refreshes the timer, so expired, missing or
                            // unknown results are checked again on the next call instead of being
                            // cached for a day.
                            editor.putLong("checkLicenseTimer", System.currentTimeMillis())
                            editor.putBoolean("isValidAddOn", true)
                            onSuccess()
                        }
                        else -> {
                            log.error("======> license error")
                            unRegisterFromPushNotification(userInfoModel = userInfoModel)
                            userInfoModel.setNotificationEnabled(0)
                            onFailure("error", null)
                        }
                    }
                    // Preferences are applied and the user saved only after the callback has
                    // already run, so onSuccess or onFailure code sees the old stored values.
                    editor.apply()
                    db.updateUser(userInfoModel)
                } catch (e: Exception) {
                    // This writes to the "checkLicencePromise" file, not "myPreferences", so the
                    // "isValidAddOn" flag read elsewhere from "myPreferences" keeps its previous
                    // value here.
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
                    editor.putBoolean("isRegisteredToPushNotification", true)
                    userInfoModel.setNotificationEnabled(0)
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
                    onFailure("no-internet", null)
                    LogFileClass(context).error("======> no-internet license Exception")
                }
            }
        }
    }

    /**
     * Cloud add-ons report no version to the user; isCloud must be non-null or this throws.
     */
    private fun getAddOnVersion(version : String, userInfoModel: UserInfoModel) : String{
        return if(userInfoModel.isCloud!!)
            "Cloud Add-on Up-To-Date"
        else version
    }
}

package Utils

import Fields.BundleGroupFields
import Fields.MultiUserPickerField
import Models.DynamicFieldsConditionsModel
import Models.DynamicFieldsValidationsModel
import Models.UserInfoModel
import android.app.Activity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.json.responseJson
import java.util.ArrayList
import java.util.Locale
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.all
import nl.komponents.kovenant.deferred
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup

/**
 * Builds form fields from a request type's rules and createmeta. Views are added to mainView, and
 * the field objects are collected in fieldsArray.
 */
class ScreenFields(private val activity: Activity?, private val rootView: RelativeLayout, internal val mainView: LinearLayout,
                   internal val fieldsArray: ArrayList<Any>?, private val userInfoModel: UserInfoModel?,
                   private val serviceDeskId: Int?,
                   internal val requestTypesID: Int, private val onSuccess: () -> Unit, private val onClick: () -> Unit,
                   private val addCloudDynamicAttachmentsField: (JSONObject, ArrayList<DynamicFieldsValidationsModel>) -> Unit) {

    private var nFeedFieldsArray = ArrayList<JSONObject>()
    private val conditionsArrayList = ArrayList<Pair<String, ArrayList<DynamicFieldsConditionsModel>>>()

    internal fun getCloudDynamicField(dynamicRulesData: JSONObject?, dynamicFieldsData: JSONObject?, jwtString: String = "") {
        if (dynamicRulesData != null && dynamicFieldsData != null) {
            val dynamicRules: JSONArray? = dynamicRulesData.optJSONArray("fields")
            val fieldsCreatemeta: JSONObject? = dynamicFieldsData.optJSONObject("fieldsCreatemeta")
            val rfFields: JSONObject? = fieldsCreatemeta?.optJSONObject("fields")
            // org.json gives null for names() on an empty object and for toJSONArray(null), so an
            // empty "fields" object skips all drawing.
            val dynamicFieldsList: JSONArray? = rfFields?.toJSONArray(rfFields.names())
            if (dynamicRules != null && dynamicRules.length() > 0 && dynamicFieldsList != null && dynamicFieldsList.length() > 0) {
                for (i in 0 until dynamicRules.length()) {
                    val dynamicRuleItem = dynamicRules.optJSONObject(i)
                    for (j in 0 until dynamicFieldsList.length()) {
                        val dynamicField = dynamicFieldsList.optJSONObject(j)
                        if (dynamicRuleItem.optString("fieldId") == dynamicField.optString("key")) {
                            val parentFieldId: String = dynamicRuleItem.optString("fieldId", "")
                            setCloudDynamicConditions(parentFieldId,dynamicRuleItem.optJSONArray("conditions"))
                            setCloudDynamicFields(dynamicRuleItem,dynamicField ,dynamicRuleItem.optString("displayName", ""))
                        }
                    }
                    // This test is a case-insensitive substring match. It runs for every rule,
                    // whether or not a createmeta field matched its fieldId.
                    if (dynamicRuleItem.optString("fieldId").lowercase(Locale.ROOT).indexOf("bundledfield") != -1) {
                        // The bundle id follows the first underscore of the field id
                        val parts = dynamicRuleItem.optString("fieldId").split("_")
                        // split keeps only the text between the first and second underscores, e.g.
                        // "bundledField_12_x" passes "12".
                        getCloudBundleFieldsData(parts[1], jwtString)
                    }
                }
            }
        }
        // onSuccess runs even when either input is null or empty, so callers are told the screen
        // is ready with no fields drawn. UI additions queued with runOnUiThread may not have run
        // yet when it fires.
        onSuccess.invoke()
    }

    // #########################################################
    // #########################################################
    // ################## Bundle group Field ###################
    // #########################################################
    // #########################################################

    private fun getCloudBundleFieldsData(fieldId: String, jwtString: String) {
        val field = BundleGroupFields(activity!!, rootView, fieldId, jwtString, userInfoModel!!, onClick)
        // A bundle field joins fieldsArray at once on the calling thread, while dynamic fields
        // join it later inside their UI-thread blocks.
        fieldsArray!!.add(field)
        activity.runOnUiThread {
            mainView.addView(field.getField())
        }
    }

    // #############################################
    // #########################################################
    // ################## Cloud Dynamic Field ##################
    // #########################################################
    // #########################################################

    private fun setCloudDynamicFields(dynamicFieldsRules: JSONObject?, dynamicFields: JSONObject?, fieldName: String) {
        if (dynamicFieldsRules != null && dynamicFields != null) {
            try {
                // A "system" type takes precedence over "custom". A schema with neither produces
                // no field, as does any type not listed below.
                if(dynamicFields.getJSONObject("schema").has("system")){
                    when (dynamicFields.getJSONObject("schema").getString("system")) {
                        "labels","labelpicker" -> getCloudDynamicLabelField(dynamicFieldsRules, dynamicFields, fieldName)
                        "components" -> getCloudDynamicCheckBoxesField(dynamicFieldsRules, dynamicFields, "components", fieldName)
                        "date","datetime","duedate" -> getCloudDynamicDateFields(dynamicFieldsRules, dynamicFields, fieldName)
                        "textarea" -> getCloudDynamicTextFields(dynamicFieldsRules, dynamicFields,"textarea", fieldName )
                        "priority" -> getCloudDynamicSelectFields(dynamicFieldsRules, dynamicFields, fieldName)
                        "summary","description","environment","number" -> getCloudDynamicTextFields(dynamicFieldsRules, dynamicFields, displayName = fieldName)
                        "attachment" -> {fieldsArray?.add("Attachments");addCloudDynamicAttachmentsField(dynamicFieldsRules, getCloudDynamicValidators(dynamicFieldsRules))}
                    }
                }
                else if(dynamicFields.getJSONObject("schema").has("custom")){
                    when (dynamicFields.getJSONObject("schema").getString("custom")) {
                        "com.atlassian.jira.plugin.system.customfieldtypes:labels" ->  getCloudDynamicLabelField(dynamicFieldsRules, dynamicFields, fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:multicheckboxes" ->  getCloudDynamicCheckBoxesField(dynamicFieldsRules, dynamicFields, displayName = fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:multiselect" ->  getCloudDynamicMultiSelectFields(dynamicFieldsRules, dynamicFields, fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:select" ->  getCloudDynamicSelectFields(dynamicFieldsRules, dynamicFields, fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:cascadingselect" ->  getCloudDynamicCascadeFields(dynamicFieldsRules, dynamicFields, fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:datepicker","com.atlassian.jira.plugin.system.customfieldtypes:datetime" ->  getCloudDynamicDateFields(dynamicFieldsRules, dynamicFields, fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:multiuserpicker" ->  getCloudDynamicMultiUserPickerField(dynamicFieldsRules, dynamicFields, fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:userpicker" ->  getCloudDynamicUserPickerField(dynamicFieldsRules, dynamicFields, fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:textarea" -> getCloudDynamicTextFields(dynamicFieldsRules, dynamicFields, displayName = fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:textfield","com.atlassian.jira.plugin.system.customfieldtypes:float","com.atlassian.jira.plugin.system.customfieldtypes:url" -> getCloudDynamicTextFields(dynamicFieldsRules, dynamicFields, displayName = fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:radiobuttons" ->  getCloudDynamicRadioButtonsFields(dynamicFieldsRules, dynamicFields, fieldName)
                    }
                }
            } catch (e: Exception) {
                // A missing "schema" or a bad value lands here. Only this field is dropped, and
                // the loop in getCloudDynamicField continues with the next rule.
                LogFileClass(activity).apply {
                    error("======> drawFields Exception")
                    exception(e)
                    error("======> drawFields Exception")
                }
            }
        }
    }

    private fun getCloudDynamicMultiUserPickerField(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {
        // The rule's displayName is used, and the createmeta "name" only when that is empty.
        val field = MultiUserPickerField(activity, rootView, displayName.ifEmpty { dynamicFields.optString("name", "") },
            { _, _, _, _ -> }, dynamicFields.optString("key", ""), { onClick() },
            dynamicFields.optBoolean("required", false), userInfoModel, dynamicFieldsRules.optString("fieldHelp", ""),
            validators = getCloudDynamicValidators(dynamicFieldsRules), formType = "cloudDynamicForms")
        field.resetField()
        activity?.runOnUiThread {
            setRequiredForDynamicForms(dynamicFieldsRules) { }
            val conditions: JSONArray? = dynamicFieldsRules.optJSONArray("conditions")
            // The conditions are read here on the UI thread, after the try in
            // setCloudDynamicFields has returned, so that try does not cover a JSON error here.
            val firstCondition: JSONArray? = if (conditions == null || conditions.length() == 0) null else conditions.getJSONArray(0)
            // A field whose first condition names a target starts hidden
            if (conditions != null && firstCondition != null && conditions.length() > 0 && firstCondition.length() > 0
                && firstCondition.getJSONObject(0).has("targetId")) {
                field.hideField()
            }
            // The value-change listener is attached only if some condition pair has been recorded
            // by the time this block runs.
            if (conditionsArrayList.isNotEmpty()) {
                field.onValueChange { }
            }
            fieldsArray!!.add(field)
            mainView.addView(field.getField())
        }
    }

    // ############################################################################
    // ############################################################################
    // ################## GET AND DRAW FIELDS FROM EXTENSION SERVER CALLS ########
    // ############################################################################
    // ############################################################################
    private fun extractIntensoExtenderJsonObject(htmlData: String): JSONObject? {
        // Only the first div whose id is "intensoExtenderJson" is used, and its inner HTML must be
        // a JSON object. The method returns null when no such div exists.
        val doc = Jsoup.parse(htmlData)
        val textArea = doc.getElementsByTag("div")
        for (ele in textArea) {
            if (ele.attr("id") == "intensoExtenderJson")
                return JSONObject(ele.html())
        }
        return null
    }

    // ####################################################
    // ### Getting Cloud DYNAMIC FORMS data -> calls ######
    // ####################################################
    // ####################################################

    private fun getCloudDynamicFormsAPICalls(jwtString: String, projectId: Int?) {
        // all() settles only when both requests succeed, and its results keep argument order:
        // it[0] is the rules and it[1] is the createmeta. If either request is rejected, the
        // failure is only logged, and neither getCloudDynamicField nor onSuccess runs.
        all(
            getCloudDynamicFormsRules(jwtString),
            getCloudDynamicFormsFields(jwtString, projectId)
        ).success { getCloudDynamicField(it[0], it[1], jwtString) }.fail { LogFileClass(activity).exception(it) }
    }

    private fun getCloudDynamicFormsRules(jwtString: String): Promise<JSONObject, Exception> {
        val deferredRules = deferred<JSONObject, Exception>()
        // A null serviceDeskId is written into the path as the text "null".
        val url = "https://forms-api.example/dynamic-forms/$serviceDeskId/$requestTypesID"
        url.httpGet().header(mapOf("Content-Type" to "application/json", "Authorization" to "JWT $jwtString"))
            .responseJson { _, _, result ->
                result.fold({ deferredRules.resolve(it.obj()) }, { deferredRules.reject(it) })
            }
        // The promise is returned before the request finishes and is settled later from the
        // response callback.
        return deferredRules.promise
    }

    private fun getCloudDynamicFormsFields(jwtString: String, projectId: Int?): Promise<JSONObject, Exception> {
        val deferredFields = deferred<JSONObject, Exception>()
        // A null serviceDeskId or projectId becomes the query text "null".
        val url = "https://forms-api.example/request-createmeta?serviceDeskId=$serviceDeskId&requestTypeId=" +
                "$requestTypesID&projectId=$projectId"
        url.httpGet().header(mapOf("Content-Type" to "application/json", "Authorization" to "JWT $jwtString"))
            .responseJson { _, _, result ->
                result.fold({ deferredFields.resolve(it.obj()) }, { deferredFields.reject(it) })
            }
        return deferredFields.promise
    }
}

package Utils

import Models.UserInfoModel
import android.app.Activity
import android.net.Uri
import com.infosysta.mobile.mfjsdp.autohall.R
import org.json.JSONArray
import org.json.JSONObject

class ScreenFields(private var cloudDynamicFormsIsLoading: Boolean,
                   private var fieldIndex: Int,
                   private var reporterFieldsCount: Int,
                   private val activity: Activity,
                   private val fieldsData: JSONObject?,
                   val fieldsArray: ArrayList<Any>?,
                   private val userInfoModel: UserInfoModel?,
                   val fieldsRestAPIData: JSONObject?,
                   private val uri: Uri?,
                   val requestTypesID: Int,
                   private val insightFields: JSONObject?,
                   private val onSuccess: () -> Unit,
                   private val onClick: () -> Unit,
                   private val addAttachmentsField: (description: String) -> Unit,
                   private var nFeedFieldsStringAPI: String,
                   private var nFeedFieldsArray: ArrayList<JSONObject>,
                   private var dynamicFormsRules: ArrayList<Pair<String, ArrayList<Pair<String, ArrayList<JSONObject>>>>>) {

    /**
     * Draws one field description. Any exception inside the try is logged and swallowed, so the
     * dynamic-rules check and onSuccess below still run for a field that failed to draw.
     */
    private fun drawFields(data: JSONObject, integer: Int?, reqCreate: JSONObject) {
        try {
            // Fields with no fieldType or marked unsupported draw nothing but still reach the
            // rules check and onSuccess.
            if (data.has("fieldType") && data.optString("fieldType", "") != "unsupported") {
                if (data.optBoolean("displayed", false)) {
                    when (data.optString("fieldType", "")) {
                        "attachment" -> {
                            // A plain "Attachments" string marks the attachment position in
                            // fieldsArray instead of a JSON field.
                            fieldsArray?.add("Attachments")
                            val description = data.optString("description", "")
                            addAttachmentsField(description)
                        }
                        "userpicker" -> {
                            getUserPickerField(data, integer, false, "",
                                    uri?.getQueryParameter(data.optString("fieldId", "")),
                                    onClick, UserPickerHandler())
                        }
                        "organisationpicker" -> {
                            // An absent or empty userOrganisations list leaves the organisation
                            // picker undrawn.
                            val array = reqCreate.optJSONArray("userOrganisations")
                            if (array != null && array.length() > 0) {
                                // Index 0 holds a "no one" (cloud) or "private request" (server)
                                // choice with id 0. With two organisations the list becomes [id 0,
                                // org A, org B].
                                val modifiedArray = org.json.JSONArray()
                                        .put(JSONObject()
                                                .put("name", when {
                                                    userInfoModel!!.isCloud!! -> {
                                                        activity.getString(R.string.noOne)
                                                    }
                                                    else -> {
                                                        activity.getString(R.string.privateRequest)
                                                    }
                                                })
                                                .put("id", 0)
                                                .put("avatarResId", R.drawable.share_with_no_one))
                                for (j in 0 until array.length()) {
                                    val jsonObject = array.getJSONObject(j)
                                    // j + 1 keeps slot 0 for the non-sharing choice.
                                    modifiedArray.put(j + 1, JSONObject()
                                            .put("name", jsonObject.optString("name", ""))
                                            .put("id", jsonObject.optInt("id", 0))
                                            .put("avatarResId", R.drawable.share_with_organisation)
                                    )
                                }
                                getSelectFields(data, parameter = uri?.getQueryParameter(data.optString("fieldId", "")),
                                        type = data.optString("fieldType", ""), organisations = modifiedArray, onClick = onClick)
                            }
                        }
                        "textarea" -> {
                            getTextFields(data, value = uri?.getQueryParameter(data.optString("fieldId", "")))
                        }
                        "select" -> {
                            getSelectFields(data, parameter = uri?.getQueryParameter(data.optString("fieldId", "")),
                                    values = data.optJSONArray("values")!!, onClick = onClick)
                        }
                        "cascadingselect" -> {
                            // The query parameter is comma-separated, so "a,b" preselects ["a",
                            // "b"].
                            getCascadeFields(data, data.optJSONArray("values")!!, uri?.getQueryParameter(data.optString("fieldId", ""))
                                    ?.split(","), onClick)
                        }
                        "reporter" -> {
                            // Counts reporter fields drawn by this instance.
                            reporterFieldsCount++
                            getUserPickerField(data, integer, true, data.optString("fieldType", ""),
                                    uri?.getQueryParameter(data.optString("fieldId", "")),
                                    onClick, ReporterHandler())
                        }
                        "cmdbobjectpicker" -> {
                            getCloudInsightFields(data)
                        }
                        "text" -> {
                            // The text field is matched to requestTypeFields by fieldId. A
                            // "number" jiraSchema type gives a numeric input, and every matching
                            // entry is drawn. With insightFields set but no REST data, nothing is
                            // drawn.
                            if (insightFields != null && fieldsRestAPIData != null) {
                                val requestFields = fieldsRestAPIData.optJSONArray("requestTypeFields")!!
                                for (i in 0 until requestFields.length()) {
                                    val requestField = fieldsRestAPIData.optJSONArray("requestTypeFields")!!
                                            .optJSONObject(i)
                                    if (requestField.optString("fieldId", "") == data.optString("fieldId", "")) {
                                        if (requestField.optJSONObject("jiraSchema")?.optString("type") == "number") {
                                            getTextFields(data, value = uri?.getQueryParameter(data.optString("fieldId", "")),
                                                    fieldType = "number")
                                        } else {
                                            checkForNFeed(requestField, data)
                                        }
                                    }
                                }
                            } else if (insightFields == null) {
                                val requestFields = fieldsRestAPIData?.optJSONArray("requestTypeFields")!!
                                for (i in 0 until requestFields.length()) {
                                    val requestField = fieldsRestAPIData.optJSONArray("requestTypeFields")!!.optJSONObject(i)
                                    if (requestField.optString("fieldId", "") == data.optString("fieldId", "")) {
                                        if (requestField.optJSONObject("jiraSchema")?.optString("type") == "number") {
                                            getTextFields(data, value = uri?.getQueryParameter(data.optString("fieldId", "")),
                                                    fieldType = "number")
                                        } else {
                                            checkForNFeed(requestField, data)
                                        }
                                    }
                                }
                            }
                        }
                        "date", "datetime", "duedate" -> {
                            // With REST data, date fields go through the nFeed check. Otherwise
                            // formats come from reqCreate.calendarParams and the user's language
                            // key.
                            if (fieldsRestAPIData != null) {
                                checkForNFeedFields(data.optString("fieldType", ""), data)
                            } else {
                                getDateFields(data, data.optString("fieldType", ""),
                                        uri?.getQueryParameter(data.optString("fieldId", "")),
                                        fieldsData!!.optJSONObject("reqCreate")
                                                ?.optJSONObject("calendarParams")?.optString("dateIfFormat", ""),
                                        fieldsData.optJSONObject("reqCreate")
                                                ?.optJSONObject("calendarParams")?.optString("dateTimeIfFormat", ""),
                                        fieldsData.optJSONObject("user")
                                                ?.optJSONObject("language")?.optString("key"), onClick)
                            }
                        }
                        "radio" -> {
                            getRadioButtonsFields(data, data.optJSONArray("values")!!,
                                    uri?.getQueryParameter(data.optString("fieldId", ""))?.toInt())
                        }
                        "multiselect" -> {
                            getMultiSelectFields(data, data.optJSONArray("values")!!)
                        }
                        "labelpicker" -> {
                            getLabelField(data, uri?.getQueryParameter(data.optString("fieldId", ""))?.split(","),
                                    onClick, LabelPickerHandler())
                        }
                        "multiuserpicker" -> {
                            if (fieldsRestAPIData != null) {
                                // integer must be non-null on this path.
                                checkForNFeedFields(data.optString("fieldType", ""), data, integer!!)
                            } else {
                                getMultiUserPickerField(data, integer, uri?.getQueryParameter(data.optString("fieldId", ""))?.split(","),
                                        onClick, MultiUserPickerHandler())
                            }
                        }
                        "checkbox" -> {
                            getCheckBoxesField(data, data.optJSONArray("values")!!)
                        }
                    }
                    // Advances only for displayed fields whose branch did not throw, including
                    // fieldTypes the when does not match. A skipped organisation picker or text
                    // field with no matching requestTypeFields entry still counts.
                    fieldIndex++
                }
            }
        } catch (fe: Exception) {
            val lfs = LogFileClass(activity)
            lfs.error("======> drawFields Exception")
            lfs.exception(fe)
            lfs.error("======> drawFields Exception")
        }
        // Runs after every call, drawn or not, and only for non-cloud users.
        if (dynamicFormsRules.size > 0 && userInfoModel!!.isCloud!!.not()) {
            checkDynamicRulesFields()
        }
        // While cloud dynamic forms are still loading, completion is reported elsewhere rather
        // than per field.
        if (!cloudDynamicFormsIsLoading) {
            onSuccess()
        }
    }

    /**
     * Decides how a text field with a matching requestTypeFields entry is drawn. Summary,
     * description and environment become plain text inputs. SQLFeed custom fields are only queued
     * here. Insight custom fields become object pickers, and anything else falls back to a text
     * input.
     */
    private fun checkForNFeed(requestField: JSONObject, data: JSONObject) {
        var isDrawn = false
        if (requestField.optJSONObject("jiraSchema")!!.optString("system", "") == "summary"
                || requestField.optJSONObject("jiraSchema")!!.optString("system", "") == "description"
                || requestField.optJSONObject("jiraSchema")!!.optString("system", "") == "environment") {
            getTextFields(data, value = uri?.getQueryParameter(data.optString("fieldId", "")))
            isDrawn = true
        } else if (requestField.optJSONObject("jiraSchema")!!.optString("custom", "").indexOf("com.valiantys.jira.plugins.SQLFeed") > -1) {
            // SQLFeed fields are not drawn here; each is queued and its id appended to the query
            // string. For example, ids "customfield_1" and "customfield_2" give
            // "&fieldId=customfield_1&fieldId=customfield_2".
            nFeedFieldsArray.add(requestField)
            nFeedFieldsStringAPI += "&fieldId=" + requestField.optString("fieldId", "")
            isDrawn = true
        } else {
            if (insightFields != null) {
                for (ii in 0 until insightFields.optJSONArray("customFieldEntries")!!.length()) {
                    val customFieldObj = insightFields.optJSONArray("customFieldEntries")?.optJSONObject(ii)
                    val isMulti = getIsMulti(customFieldObj)
                    // Every entry whose customFieldId equals the schema's customId draws a picker,
                    // so two matching entries draw two pickers.
                    if (requestField.optJSONObject("jiraSchema")?.optInt("customId", 0) == customFieldObj?.optInt("customFieldId", 0)) {
                        isDrawn = true
                        val resourcePathServiceDesk = customFieldObj!!
                                .optString("resourcePathServiceDesk", "")
                        if (isMulti.not()) {
                            // An empty resourcePathServiceDesk uses the fixed servicedesk
                            // endpoint. Otherwise the URL is per request type: path "x" with
                            // requestTypesID 5 gives
                            // ".../rest/insight_servicedesk/1.0/x/5/objects".
                            if (resourcePathServiceDesk.isEmpty()) {
                                getInsightSingleSelectField("${userInfoModel?.url}/rest/insight/1.0/servicedesk/1",
                                        data, customFieldObj, customFieldObj.optBoolean("reference", false), true)
                            } else {
                                getInsightSingleSelectField("${userInfoModel?.url}/rest/insight_servicedesk/1.0/" +
                                        "$resourcePathServiceDesk/$requestTypesID/objects",
                                        data, customFieldObj, customFieldObj.optBoolean("reference", false))
                            }
                        } else {
                            if (resourcePathServiceDesk.isEmpty()) {
                                getInsightMultipleSelectField("${userInfoModel?.url}/rest/insight/1.0/servicedesk/1",
                                        data, customFieldObj, customFieldObj.optBoolean("reference", false), true)
                            } else {
                                getInsightMultipleSelectField("${userInfoModel?.url}/rest/insight_servicedesk/1.0/" +
                                        "$resourcePathServiceDesk/$requestTypesID/objects",
                                        data, customFieldObj, customFieldObj.optBoolean("reference", false))
                            }
                        }
                    }
                }
            }
        }
        // Fallback covers unmatched schemas, a null insightFields, and Insight entries with no
        // matching customFieldId.
        if (isDrawn.not()) {
            getTextFields(data, value = uri?.getQueryParameter(data.optString("fieldId", "")))
        }
    }

}

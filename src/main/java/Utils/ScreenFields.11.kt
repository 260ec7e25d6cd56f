package Utils

import Fields.MultiLevelSelectFields
import Fields.MultiSelectField
import Fields.ReadOnlyTextField
import Fields.SingleSelectField
import Models.UserInfoModel
import android.app.Activity
import android.net.Uri
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONArray
import org.json.JSONObject

class ScreenFields(private var nFeedTableCount : Int,
                   private var reporterFieldsCount : Int,
                   private val activity: Activity?,
                   private val fieldsData : JSONObject?,
                   private val rootView    : RelativeLayout?,
                   internal val mainView : LinearLayout,
                   internal val fieldsArray : ArrayList<Any>?,
                   private val userInfoModel: UserInfoModel?,
                   internal val fieldsRestAPIData : JSONObject?,
                   private val uri : Uri?,
                   internal val requestTypesID : Int,
                   internal val jwtString : String,
                   private val onSuccess : () -> Unit,
                   private val onClick : () -> Unit,
                   private var nFeedFieldsStringAPI : String = "",
                   private var nFeedFieldsArray : ArrayList<JSONObject> = ArrayList()) {

    private fun checkForNFeedFields(fieldType: String,
                                    data: JSONObject,
                                    projectId: Int = 0) {

        var hasNFeed = false
        // Throws if fieldsRestAPIData or its requestTypeFields array is missing. hasNFeed stays
        // true once any field with a matching id is an nFeed field.
        for (i in 0 until (fieldsRestAPIData!!.optJSONArray("requestTypeFields")!!.length())) {
            val field = fieldsRestAPIData!!.optJSONArray("requestTypeFields")!!.optJSONObject(i)

            if (field.optString("fieldId","") == data.optString("fieldId","")) {
                val schema = field.optJSONObject("jiraSchema")!!
                val custom = schema.optString("custom","")

                // Substring match anywhere in the schema's custom type. Matching fields are
                // collected and skipped by the regular builders below.
                if (custom.indexOf("com.valiantys.jira.plugins.SQLFeed",0) != -1) {
                    nFeedFieldsArray.add(field)
                    // Each match appends one parameter, so ids a and b give
                    // "&fieldId=a&fieldId=b"; getNFeedFieldsAPI appends this to the user's base
                    // url.
                    nFeedFieldsStringAPI += "&fieldId=" + field.optString("fieldId", "")
                    hasNFeed = true
                }
            }
        }

        if (!hasNFeed) {
            when (fieldType) {
                "multiuserpicker" -> {
                    var userIds : List<String?>? = null
                    // The query parameter named after the field id holds comma-separated user ids,
                    // e.g. "u1,u2" gives [u1, u2]. No uri leaves userIds null.
                    if (uri != null) {
                        val users = uri?.getQueryParameter(data.optString("fieldId", ""))
                        userIds = users?.split(",")
                    }
                    // The success callback re-enters this method with the same type, data and
                    // project; spinnerItem is ignored.
                    getMultiUserPickerField(data, projectId, userIds,
                                            onClick = onClick,
                                            onSuccess = { fieldType: String, data: JSONObject, projectId: Int, spinnerItem: JSONObject ->
                                                checkForNFeedFields(fieldType, data, projectId)
                                            })
                }

                "date", "datetime", "duedate" -> {
                    val type = data.optString("fieldType", "")
                    val date = uri?.getQueryParameter(data.optString("fieldId", ""))
                    // Missing reqCreate or calendarParams yields null; a present object without
                    // the key yields "".
                    val dateIfFormat = fieldsData!!.optJSONObject("reqCreate")?.optJSONObject("calendarParams")?.optString("dateIfFormat", "")
                    val dateTimeIfFormat = fieldsData!!.optJSONObject("reqCreate")?.optJSONObject("calendarParams")?.optString("dateTimeIfFormat", "")
                    val userLanguage = fieldsData!!.optJSONObject("user")?.optJSONObject("language")?.optString("key")
                    getDateFields(data, type, date, dateIfFormat, dateTimeIfFormat, userLanguage, onClick)
                }
            }
        }
    }

    private fun getNFeedFieldsAPI(projectId: Int?, onSuccess : () -> Unit) {

        // The accumulated query string is cleared on success and on failure alike, and onSuccess
        // runs in both cases, so screen building continues even when this request fails; the
        // response body is not read.
        UtilsClass(activity!! as AppCompatActivity).doPromise(activity as AppCompatActivity, mapOf(userInfoModel!!.authentication), "ScreenFields",
            userInfoModel!!.url + nFeedFieldsStringAPI, "GET", "array")
            .success { response ->
                nFeedFieldsStringAPI = ""
                onSuccess()
            }
            .fail {
                nFeedFieldsStringAPI = ""
                onSuccess()
            }


    }

    internal fun getNFeedMultiSelectFieldType(nFeedFieldItem : JSONObject?,
                                             data : JSONObject,
                                             projectId: Int?,
                                             directParent : JSONArray?,
                                             nFeedFieldId: String,
                                             fieldPosition: Int) {

        var isAutoComplete = false

        if (nFeedFieldItem != null) {
            // Null items and unlisted widget types add no field.
            when (nFeedFieldItem.optJSONObject("widgetConfiguration")?.optString("widgetType", "")) {

                "SELECT" -> {

                    // widgetConfiguration must exist to reach this branch, so nbColumns falls back
                    // to 0 only when that key is absent.
                    MultiLevelSelectFields(getActivity() as AppCompatActivity,
                                            getRootView(), getLabelText(data), data.optString("fieldId", ""),
                                            data.optBoolean("required", false),
                                            data.optString("description", ""),
                                            this.getUserInfoModel()!!,
                                            nFeedFieldItem.optJSONObject("widgetConfiguration")?.optInt("nbColumns", 0)!!,
                                            mainView,
                                            fieldsArray,
                                            JSONObject()
                                                .put("customFieldId", data.optString("fieldId", "") )
                                                .put("view", "EDIT" )
                                                .put("fieldContext", JSONObject().put("isJsd", true).put("projectKey", projectId).put("requestTypeId", requestTypesID))
                                                .put("formData", UtilsClass().getNFeedFormData(directParent, fieldsArray))
                                                .toString() ,
                                            NFeedFieldTypeEnum.MultiLevelMultiSelect,
                                            fieldPosition,
                                            reporterFieldsCount,
                                            nFeedTableCount,
                                                       { onSuccess() })
                }
                "CHECKBOX" -> {

                    getNFeedMultiSelectField(data,
                            directParent = directParent,
                                projectId = projectId,
                            fieldPosition = fieldPosition)
                }
                "AUTOCOMPLETE" -> {
                    isAutoComplete = true

                    // Autocomplete makes the field non-unique and disables the click reload.
                    getNFeedMultiSelectField(data,
                                            isAutoComplete,
                                            NFeedFieldTypeEnum.MultiSelect,
                                            directParent,
                                            projectId,
                                            fieldPosition)
                }
                "TABLE" -> {
                    // TABLE adds no view; it only raises the count that later nFeed fields
                    // subtract from their insertion index.
                    nFeedTableCount++
                }

                "READONLY" -> {
                    getNFeedReadOnlySelectField(data, directParent, projectId, nFeedFieldId, fieldPosition = fieldPosition)
                }
            }
        }
    }

    private fun getParentIds(directParentData: JSONArray?): String {

        var parentValues = ""

        if (directParentData != null) {
            for (i in 0 until directParentData.length()) {

                // E.g. ["10", "20"] gives "&parentIds=10,20"; null or empty input gives "".
                parentValues += if (i == 0) "&parentIds=" + directParentData.getString(i) else "," + directParentData.getString(i)
            }
        }

        return parentValues
    }

    private fun getNFeedMultiSelectField(data: JSONObject, isAutoComplete: Boolean = false,
                                         fieldType: NFeedFieldTypeEnum = NFeedFieldTypeEnum.AutoComplete,
                                         directParent : JSONArray?, projectId : Int?, fieldPosition: Int? = null) {

        val textValues: ArrayList<CharSequence> = ArrayList()
        val selectedIds: ArrayList<String> = ArrayList()

        val nfeedTooltip : ArrayList<CharSequence> = ArrayList()
        val nfeedTooltipValue : ArrayList<String> = ArrayList()

        var field1 : MultiSelectField? = null
        var nFeedData : JSONObject? = null

        // Together with nFeedData this gates the click reload: it refetches only after the first
        // request has finished (success or error) and brought no data, and never for autocomplete
        // fields.
        var isFirstLoad = true

        field1 = MultiSelectField(activity,
                            rootView,
                            getLabelText(data),
                            textValues, selectedIds,
                            data.optString("fieldId", ""),
                            {
                                // Reload the options on click when the first load brought no data
                                if (!isAutoComplete && !isFirstLoad && nFeedData == null) {
                                    field1?.showProgressBar()
                                    // The reload fills fresh empty lists rather than the tooltip
                                    // lists of the first load.
                                    getNFeedMultiSelectData(data, ArrayList(), ArrayList(), projectId, field1!!, fieldType,
                                        onDataSuccess = { json -> nFeedData = json })
                                }
                            },
                            data.optBoolean("required", false),
                            data.optString("description", ""),
                            getIcon(isAutoComplete, fieldType), userInfoModel = userInfoModel!!,
                            isNFeedUnique = !isAutoComplete,
                            nFeedFieldsOtherData = getNFeedFieldsOtherData(directParent),
                            optionsSource = "nFeed",
                            parentData = directParent)

        // field1 is a var captured by the click lambda; this val gives a non-null reference for
        // the code below.
        val field = field1

        activity?.runOnUiThread {

            // No position means the field is appended after all existing ones.
            if (fieldPosition == null) {
                fieldsArray!!.add(field)
                mainView.addView(field.getField())
            }
            else {

                // Insertion index is shifted by the reporter fields and back by each TABLE widget
                // counted so far, since tables add no view. E.g. fieldPosition 3,
                // reporterFieldsCount 2, nFeedTableCount 1 gives index 4.
                fieldsArray?.add(fieldPosition + reporterFieldsCount - nFeedTableCount, field)
                mainView.addView(field.getField(), fieldPosition + reporterFieldsCount - nFeedTableCount)
            }
            // Hidden again when the request below returns, on success or on error.
            field.showProgressBar()
        }


        getNFeedMultiSelectData(data, nfeedTooltip, nfeedTooltipValue, projectId, field, fieldType, false,
                                onDataSuccess = { json ->
                                    nFeedData = json
                                    isFirstLoad = false
                                },
            onError = { isFirstLoad = false })
    }

    private fun getNFeedFieldsOtherData(directParent: JSONArray?) : ArrayList<String>{

        val fieldsOtherData :ArrayList<String> = ArrayList()
        // Throws when directParent is null; an empty array gives an empty list.
        for (i in 0 until directParent!!.length()) {

            fieldsOtherData.add(directParent.getString(i))
        }

        return fieldsOtherData
    }

    internal fun onNFeedSetValue(relatedItems: ArrayList<Any>, data: JSONObject,
                                 textValues: ArrayList<CharSequence>, selectedIds: ArrayList<String>,
                                 projectId: Int?, fieldType : NFeedFieldTypeEnum) {

        // textValues and selectedIds are the same lists for every related item, so each item's
        // setItems receives the same shared lists.
        for (i in 0 until relatedItems.size) {

            val item = relatedItems[i]

            if (item is SingleSelectField) {

                val field1 = item as SingleSelectField
                field1.resetField()
                field1.setItems(ArrayList(), ArrayList())
                field1.showProgressBar()

                getNFeedSingleSelectData(data, textValues, selectedIds,
                                            projectId, field1, fieldType, true,
                    onDataSuccess = { _ ->
                        activity?.runOnUiThread {
                            field1.setItems(textValues, selectedIds)
                            field1.hideProgressBar()
                        }
                    })
            }
            else if (item is MultiSelectField) {

                val field1 = item as MultiSelectField
                field1.resetField()
                field1.setItems(ArrayList(), ArrayList())

                field1.showProgressBar()

                getNFeedMultiSelectData(data, textValues, selectedIds,
                                        projectId, field1, fieldType, true,
                    onDataSuccess = { _ ->
                        activity?.runOnUiThread {
                            field1.setItems(textValues, selectedIds)
                            field1.hideProgressBar()
                        }
                    })

            }
            else if (item is ReadOnlyTextField) {

                val field1 = item as ReadOnlyTextField
                field1.resetField()

                field1.showLoader()

                // Read-only fields reload with an empty id and the parent-call flag set.
                getReadOnlyData(data, field1, projectId, "", true)
            }
        }
    }

    private fun getNFeedMultiSelectData(data: JSONObject, textValues: ArrayList<CharSequence>,
                                        selectedIds: ArrayList<String>, projectId: Int?,
                                        field1: MultiSelectField, fieldType : NFeedFieldTypeEnum,
                                        isParentCall : Boolean = false,
                                        onDataSuccess : (JSONObject) -> Unit,
                                        onError: () -> Unit = {}) {

        // Cloud instances GET options from the external service, with parents in the query and the
        // JWT as Authorization. E.g. projectId 5, requestTypesID 7 and parents [1, 2] give
        // "?projectId=5&ticketTypeId=7&parentIds=1,2" followed by the parent values. Other
        // instances POST the form data to their own nFeed endpoint.
        if (userInfoModel!!.isCloud!!) {
            UtilsClass().getNFeedFieldsDataCloud(activity!! as AppCompatActivity,  url = ("https://ecc.elements-apps.com/api/items-options/v2/portal/" + field1.getFieldId() + "?projectId=" + projectId + "&ticketTypeId=" + requestTypesID + getParentIds(field1.getParentData()) + getParentValues(field1.getParentData())),
                headers = mapOf(userInfoModel.authentication, "Content-Type" to "application/json",
                     "Authorization" to jwtString),

                onSuccess = { json ->
                    activity?.runOnUiThread {
                        field1.setItems(textValues, selectedIds)
                        field1.hideProgressBar()
                    }
                    onDataSuccess(json)
                },
                onError = { _ ->
                    getNFeedMultiSelectDataError(field1.getParentData(), field1, data, textValues, selectedIds, projectId, onError)
                }
              )
        }
        else {
                // The body carries the same field context as the multi-level select:
                // customFieldId, EDIT view, project and request type, plus the parents' current
                // form data.
                UtilsClass().getNFeedFieldsData(activity!! as AppCompatActivity,  url = userInfoModel!!.url + "/rest/nfeed/3.0/nFeed/field/input/options",
                headers = mapOf(userInfoModel.authentication, "Content-Type" to "application/json"), body = JSONObject()
                    .put("customFieldId", field1.getFieldId() )
                    .put("view", "EDIT" )
                    .put("fieldContext", JSONObject().put("isJsd", true).put("projectKey", projectId).put("requestTypeId", requestTypesID))
                    .put("formData", UtilsClass().getNFeedFormData(field1.getParentData(), fieldsArray))
                    .toString(),

                onSuccess = { json ->
                    activity?.runOnUiThread {
                        field1.setItems(textValues, selectedIds)
                        field1.hideProgressBar()
                    }
                    onDataSuccess(json)
                },

                onError = { _ ->
                    getNFeedMultiSelectDataError(field1.getParentData(), field1, data, textValues, selectedIds, projectId, onError)
                }
                )
        }
    }

    /**
     * Runs on the UI thread. Parent fields are checked first, then the progress bar is hidden and
     * onError runs; for the first load that clears isFirstLoad, which allows the click reload.
     */
    internal fun getNFeedMultiSelectDataError(directParentData: JSONArray?, field1: MultiSelectField,
                                              data:JSONObject?,
                                              textValues: ArrayList<CharSequence>, selectedIds: ArrayList<String>,
                                              projectId: Int?, onError: () -> Unit) {

        activity?.runOnUiThread {

            // Throws if the field has no parent data or no field id.
            checkDirectParentFields(directParentData!!, field1.getFieldId()!!,
                data, textValues, selectedIds, projectId)
            field1.hideProgressBar()

            onError()
        }
    }

}

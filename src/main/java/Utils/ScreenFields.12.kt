package Utils

import Fields.CheckBoxesField
import Fields.DateTimeField
import Fields.LabelField
import Fields.MultiLevelSelectFields
import Fields.MultiSelectField
import Fields.MultiUserPickerField
import Fields.MultilineTextField
import Fields.RadioSelectField
import Fields.ReadOnlyTextField
import Fields.SingleSelectField
import Fields.SingleUserPickerField
import Models.UserInfoModel

import android.app.Activity
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds and updates the form's field views. fieldsArray is kept in the same order as the views
 * added to mainView. Every UI update goes through activity, so nothing is rendered when activity
 * is null.
 */
class ScreenFields (val activity: Activity?, val rootView: RelativeLayout,
                    internal val mainView: LinearLayout, val userInfoModel: UserInfoModel?,
                    internal val requestTypesID: Int)
{

    /**
     * The array contains fields arrayList
     */
    private val fieldsArray = ArrayList<Any?>()

    /**
     * These two counters shift every positional insert: reporter fields move later fields down and
     * table fields move them up.
     */
    private var reporterFieldsCount = 0
    private var nFeedTableCount = 0

    /**
     * Handles the loaded multi select options on the UI thread: the direct parents are checked first
     * when there are any and this is not a parent call, otherwise the options are applied to the field.
     */
    internal fun getNFeedMultiSelectDataSuccess(
        directParentData: JSONArray?, isParentCall: Boolean,
        field: MultiSelectField, data: JSONObject?, textValues: ArrayList<CharSequence>,
        selectedIds: ArrayList<String>,  projectId: Int?,
        nFeedFieldTypeEnum: NFeedFieldTypeEnum, itemObject: JSONObject,
        onDataSuccess: (JSONObject) -> Unit
    )
    {
        activity?.runOnUiThread {
            // A null directParentData throws here. Options are applied directly only when there
            // are no direct parents or this is already a parent call; otherwise the parents are
            // resolved first.
            if (directParentData!!.length() != 0 && !isParentCall)
            {
                val optionsFieldId: String = field.fieldId!!
                checkDirectParentFields(
                    directParentData,
                    optionsFieldId,
                    data,
                    textValues,
                    selectedIds,
                    projectId
                )
            }else{
                onNFeedSuccess(itemObject, nFeedFieldTypeEnum, textValues, selectedIds, field)
            }
            // The callback runs after either branch, on the UI thread, and is skipped entirely
            // when activity is null.
            onDataSuccess.invoke(itemObject)
        }
    }

    /**
     * Returns an "&id=value" fragment for each parent id that matches a field, in parent order.
     * For example, parent ["a"] and a text field "a" holding "x" gives "&a=x". Field types not
     * listed are ignored, and an empty or null parent gives "". A null value is concatenated as
     * the text "null".
     */
    private fun getParentValues(parent: JSONArray?): String{
        var fieldId = ""

        if (parent != null && parent.length() > 0 ){
            for (i in 0 until parent.length()) {
                for (j in fieldsArray.indices){
                    when (fieldsArray[j]) {
                        is MultilineTextField -> {
                            if ((fieldsArray[j] as MultilineTextField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as MultilineTextField).fieldId + "=" +
                                        (fieldsArray[j] as MultilineTextField).value
                            }
                        }
                        is SingleSelectField -> {
                            if ((fieldsArray[j] as SingleSelectField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as SingleSelectField).fieldId + "=" +
                                        (fieldsArray[j] as SingleSelectField).selectedID
                            }
                        }
                        is DateTimeField -> {
                            if ((fieldsArray[j] as DateTimeField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as DateTimeField).fieldId + "=" +
                                        (fieldsArray[j] as DateTimeField).selectedDate
                            }
                        }
                        is SingleUserPickerField -> {
                            if ((fieldsArray[j] as SingleUserPickerField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as SingleUserPickerField).fieldId + "=" +
                                        (fieldsArray[j] as SingleUserPickerField).selectedID
                            }
                        }
                        is MultiUserPickerField -> {
                            if ((fieldsArray[j] as MultiUserPickerField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as MultiUserPickerField).fieldId + "=" +
                                        (fieldsArray[j] as MultiUserPickerField).selectedID
                            }
                        }
                        is LabelField -> {
                            if ((fieldsArray[j] as LabelField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as LabelField).fieldId + "=" +
                                        (fieldsArray[j] as LabelField).selectedID
                            }
                        }
                        is MultiSelectField -> {
                            if ((fieldsArray[j] as MultiSelectField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as MultiSelectField).fieldId + "=" +
                                        (fieldsArray[j] as MultiSelectField).selectedIDs
                            }
                        }
                        is CheckBoxesField -> {
                            if ((fieldsArray[j] as CheckBoxesField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as CheckBoxesField).fieldId + "=" +
                                        (fieldsArray[j] as CheckBoxesField).selectedID
                            }
                        }
                        is RadioSelectField -> {
                            if ((fieldsArray[j] as RadioSelectField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as RadioSelectField).fieldId + "=" +
                                        (fieldsArray[j] as RadioSelectField).selectedID
                            }
                        }
                    }
                }
            }
        }
        return fieldId
    }

    /**
     * Method gets the select options in the select field from the json data
     * @param fieldObject json data that contains the select options values
     * @param fieldTypeEnum         type of the field the options belong to
     * @param textValues         an array of selected options titles
     * @param selectedIds        an array of selected options ids
     * @param calledView Field View
     */
    internal fun onNFeedSuccess(
        fieldObject: JSONObject,
        fieldTypeEnum: NFeedFieldTypeEnum,
        textValues: ArrayList<CharSequence>,
        selectedIds: ArrayList<String>,
        calledView: Any
    ) {
        // create temporary arrays to store each item temporary values
        val optionsIds = ArrayList<String>()
        val optionsValues = ArrayList<String>()
        val options = fieldObject.optJSONArray("options")
        if (options != null) {
            // loop through all options and store new values in temporary arrays
            for (i in 0 until options.length()) {
                val option = options.getJSONObject(i)
                optionsIds.add(option.optString("id", ""))
                // Single and multi select always read option text. AutoComplete reads it only when
                // isCloud is known and false.
                if (fieldTypeEnum == NFeedFieldTypeEnum.SingleSelect || fieldTypeEnum == NFeedFieldTypeEnum.MultiSelect ||
                    (userInfoModel?.isCloud != null &&
                            !userInfoModel.isCloud!! && fieldTypeEnum == NFeedFieldTypeEnum.AutoComplete)
                ) {
                    // On cloud only the label is read; isSelected is ignored, so textValues and
                    // selectedIds are left unchanged.
                    if (userInfoModel?.isCloud != null && userInfoModel.isCloud!!) {
                        optionsValues.add(option.optString("label"))
                    } else {
                        // Off cloud the first entry of "values" is the display text. An option
                        // without "values" throws here.
                        val values = option.optJSONArray("values")?.getString(0)
                        optionsValues.add(values!!)

                        // textValues and selectedIds are appended together here, so matching
                        // indexes refer to the same option.
                        if (option.optBoolean("isSelected", false)) {
                            textValues.add(option.optJSONArray("values")?.getString(0)!!)
                            selectedIds.add(option.optString("id", ""))
                        }
                    }
                } else {
                    // check if this option is default selected option
                    if (option.optBoolean("isSelected", false)) {
                        // Types without option text record only the preselected id, defaulting to
                        // "0" rather than "".
                        selectedIds.add(option.optString("id", "0"))
                    }
                }
            }
            // render this select field in the view
            activity?.runOnUiThread {
                when (calledView) {
                    is SingleSelectField -> {
                        calledView.setItems(optionsValues, optionsIds)

                        // A value is set only when both a title and an id exist. A single select
                        // takes just the first of each.
                        if (selectedIds.isNotEmpty()) {
                            if (textValues.isNotEmpty())
                                calledView.setValue(textValues.toTypedArray()[0], selectedIds[0])
                        }
                        calledView.hideProgressBar()
                    }
                    is MultiSelectField -> {
                        calledView.setItems(optionsValues, optionsIds)

                        if (selectedIds.isNotEmpty())
                        {
                            if (textValues.isNotEmpty())
                                calledView.setValues(textValues.toTypedArray(), selectedIds)
                        }

                        calledView.hideProgressBar()
                    }
                }
            }
        } else {
            // Without an "options" array the progress bar is still hidden, so the field does not
            // stay loading.
            activity?.runOnUiThread {
                when (calledView) {
                    is SingleSelectField -> calledView.hideProgressBar()
                    is MultiSelectField -> calledView.hideProgressBar()
                }
            }
        }
    }

    /**
     * Creates the field for a single select item according to its widget type.
     */
    internal fun getNFeedSingleSelectFieldType(
        nFeedFields: JSONObject?,
        data: JSONObject,
        projectId: Int?,
        directParent: JSONArray,
        nFeedFieldId: String,
        fieldPosition: Int
    ) {
        if (nFeedFields != null) {
            val widgetConfiguration = nFeedFields.optJSONObject("widgetConfiguration")
            if(widgetConfiguration != null) {
                val widgetType = widgetConfiguration.optString("widgetType", "")
                // An unknown widgetType, or missing widgetConfiguration, creates no field. Only
                // TABLE passes no fieldPosition. SELECT builds a multi-level field: maxStates
                // comes from nbColumns (0 when absent), and its parents JSON carries
                // customFieldId, the EDIT view, the request context and the current form data from
                // fieldsArray.
                when (widgetType) {
                    "READONLY" -> // create a read-only select field
                        getNFeedReadOnlySelectField(data, directParent, projectId, nFeedFieldId, fieldPosition = fieldPosition)
                    "RADIO" ->  // create single select field
                        getNFeedSingleSelectField(data, directParent, projectId, fieldPosition = fieldPosition)
                    "TABLE" ->  // create table single select
                        getNFeedSingleSelectField(
                            data, directParent, projectId, true,
                            NFeedFieldTypeEnum.TableSingleSelect
                        )
                    "AUTOCOMPLETE" ->  // create single select field
                        getNFeedSingleSelectField(data, directParent, projectId, true,
                            NFeedFieldTypeEnum.SingleSelect, fieldPosition = fieldPosition)
                    "SELECT" ->  // create multi level select field
                        MultiLevelSelectFields(
                            activity as AppCompatActivity,
                            rootView,
                            getLabelText(data),
                            data.optString("fieldId",""),
                            required = data.optBoolean("required",false),
                            description = data.optString("description", ""),
                            userInfoModel = userInfoModel!!,
                            maxStates = nFeedFields.optJSONObject("widgetConfiguration")?.optInt("nbColumns",0)!!,
                            mainViewCall = mainView,
                            fields = fieldsArray,
                            parents = JSONObject()
                                .put("customFieldId", data.optString("fieldId", ""))
                                .put("view", "EDIT")
                                .put(
                                    "fieldContext",
                                    JSONObject().put("isJsd", true).put("projectKey", projectId)
                                        .put("requestTypeId", requestTypesID)
                                )
                                .put(
                                    "formData",
                                    UtilsClass().getNFeedFormData(directParent, fieldsArray)
                                ).toString(), fieldType = NFeedFieldTypeEnum.MultiLevelSingleSelect,
                            fieldPosition = fieldPosition, reporterSize = reporterFieldsCount,
                            tableSize = nFeedTableCount, multiLevelSelectCallback = NFeedSingleSelectFieldCallback(this)
                        )
                }
            }
        }
    }

    /**
     * Requires activity, userInfoModel and isCloud to be non-null, or it throws. On cloud the
     * field is keyed by itemId, otherwise by fieldId.
     */
    private fun getNFeedReadOnlySelectField(
        data: JSONObject, directParent: JSONArray,
        projectId: Int?, nFeedFieldId: String, fieldMirror: String = "", fieldPosition: Int? = null
    ) {
        // create a read-only field instance
        val readOnlySelectFieldView = ReadOnlyTextField(
            activity!!, rootView,
            data.optBoolean("required", false),
            if (userInfoModel!!.isCloud!!)
                data.optString("itemId", "")
            else
                data.optString("fieldId", ""),
            data.optString("description", ""),
            otherData = getNFeedFieldsOtherData(directParent), directParent = directParent,
            duplicatedField = fieldMirror, userInfoModel = userInfoModel
        )

        // append the created field to the view
        activity.runOnUiThread {
            if (fieldPosition != null) {
                // The same index is used for fieldsArray and mainView so the two stay aligned. For
                // example, fieldPosition 3 with reporterFieldsCount 1 and nFeedTableCount 0
                // inserts at index 4. The index must not exceed either list's current size, or add
                // throws.
                fieldsArray.add(fieldPosition + reporterFieldsCount - nFeedTableCount, readOnlySelectFieldView)
                mainView.addView(readOnlySelectFieldView.field, fieldPosition + reporterFieldsCount - nFeedTableCount)
            } else {
                fieldsArray.add(readOnlySelectFieldView)
                mainView.addView(readOnlySelectFieldView.field)
            }
        }

        // load the field's data
        getReadOnlyData(
            data,
            readOnlySelectFieldView,
            projectId,
            nFeedFieldId = nFeedFieldId
        )
    }
}

package Utils

import Fields.CheckBoxesField
import Fields.LabelField
import Fields.RadioSelectField
import Fields.SingleSelectField
import Models.UserInfoModel
import android.app.Activity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.infosysta.mobile.mfjsdp.autohall.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds form field views from JSON field descriptions and stacks them in mainView; every builder
 * also records the field in fieldsArray in the same order.
 */
public class ScreenFields(
        private val rootView: RelativeLayout,
        val requestTypesID: Int,
        private val userInfoModel: UserInfoModel?,
        private val activity: Activity
) {

    /**
     * Holds each built field in the order its view was added to mainView.
     */
    val fieldsArray: ArrayList<Any>? = arrayListOf()
    private val onClick: (() -> Unit)? = null
    private val fieldsDataArray: ArrayList<Any>? = arrayListOf()
    private var fieldIndex = 0
    val mainView: LinearLayout = LinearLayout(activity)

    //region Screen Field views
    private fun getCheckBoxesFields(data: JSONObject, dataArray: JSONArray, idValues: ArrayList<Int>) {
        var labels: ArrayList<String> = arrayListOf()
        var ids: ArrayList<Int> = arrayListOf()
        var selections: ArrayList<Int> = arrayListOf()
        for (i in 0 until dataArray.length()) {
            val tempID = dataArray.getJSONObject(i).optInt("value", 0)
            labels.add(dataArray.getJSONObject(i).optString("label", ""))
            ids.add(tempID)

            val isSelected = dataArray.getJSONObject(i).optBoolean("selected", false)
            if (isSelected) {
                selections.add(tempID)
            }
        }
        // These defaults are added on top of the options flagged "selected", so the same id can
        // appear twice in selections.
        if (data.has("defaultValues")) {
            for (i in 0 until data.optJSONArray("defaultValues")!!.length()) {
                selections.add(data.optJSONArray("defaultValues")!!.optJSONObject(i).optInt("value", 0))
            }
        }

        val itemField = CheckBoxesField(
                activity,
                rootView,
                getLabelText(data),
                labels,
                ids,
                data.optBoolean("required", false),
                data.optString("fieldId", ""),
                data.optString("description", ""))

        // Setting the given values if any, otherwise the selected and default ones
        if (idValues.isNotEmpty()) {
            itemField.setValues(idValues)
        } else {
            itemField.setValues(selections)
        }
        // Values of the previously built field take precedence
        if (fieldsDataArray!!.isNotEmpty()) {
            // The entry at fieldIndex must be a CheckBoxesField, or the cast throws
            // ClassCastException.
            itemField.setValues((fieldsDataArray[fieldIndex] as CheckBoxesField).selectedID)
        }
        fieldsArray!!.add(itemField)
        mainView.addView(itemField.field)
    }

    private fun getSelectFields(data: JSONObject, idValue: String? = "", dataArray: JSONArray? = null, fieldType: String = "", organisations: JSONArray? = null, onClick: () -> Unit) {
        var labels: ArrayList<String> = arrayListOf()
        var ids: ArrayList<String> = arrayListOf()
        var images: ArrayList<Int> = arrayListOf()

        var caseLabel = ""
        var caseValue = ""

        var priorityLabel = ""
        var priorityValue = ""

        var avatarName = ""
        var avatarId = ""
        var projectId = 0
                if (dataArray != null) {
                    for (i in 0 until dataArray.length()) {
                        val tempLabel = dataArray.getJSONObject(i).optString("label", "")
                        val tempValue = dataArray.getJSONObject(i).optString("value", "")
                        val isSelected = dataArray.getJSONObject(i).optBoolean("selected", false)
                        labels.add(tempLabel)
                        ids.add(tempValue)
                        // With no given value, the first defaultValues entry wins over any
                        // "selected" option, and the "priority" field fills separate priority
                        // variables.
                        if (idValue.isNullOrEmpty()) {
                            if (data.has("defaultValues") && data.optString("fieldId", "") == "priority") {
                                priorityLabel = data.optJSONArray("defaultValues")!!.getJSONObject(0)
                                        .optString("label", "")
                                priorityValue = data.optJSONArray("defaultValues")!!.getJSONObject(0)
                                        .optString("value", "")
                            } else if (data.has("defaultValues") && data.optString("fieldId", "") != "priority") {
                                caseLabel = data.optJSONArray("defaultValues")!!.getJSONObject(0)
                                        .optString("label", "")
                                caseValue = data.optJSONArray("defaultValues")!!.getJSONObject(0)
                                        .optString("value", "")
                            } else {
                                if (isSelected && data.optString("fieldId", "") == "priority") {
                                    priorityLabel = dataArray.getJSONObject(i).optString("label", "")
                                    priorityValue = dataArray.getJSONObject(i).optString("value", "")
                                } else {
                                    if (isSelected && data.optString("fieldId", "") != "priority") {
                                        caseLabel = tempLabel
                                        caseValue = tempValue
                                    }
                                }
                            }
                        } else if (idValue == tempValue) {
                            caseLabel = tempLabel
                        }
                    }
                } else {
                    // With more than two organisations, the first one is the preset choice and the
                    // only one shown with the "no one" image.
                    if (organisations != null && organisations.length() > 2) {
                        avatarName = organisations.getJSONObject(0).optString("name", "")
                        avatarId = organisations.getJSONObject(0).optString("id", "")
                        projectId = organisations.getJSONObject(0).optInt("avatarResId", 0)
                        // Appending Organization type options
                        for (i in 0 until organisations.length()) {
                            val tempAvatar = organisations.getJSONObject(i).optString("name", "")
                            labels.add(tempAvatar)
                            val tempId = organisations.getJSONObject(i).optString("id", "")
                            ids.add(tempId)
                            if (i == 0) {
                                images.add(R.drawable.share_with_no_one)
                            } else {
                                images.add(R.drawable.share_with_organisation)
                            }
                        }
                    } else if (organisations != null && organisations.length() == 2) {
                        val selectedOrganisation = organisations.getJSONObject(0)
                        val defaultOrganisation = organisations.getJSONObject(1)
                        avatarName = defaultOrganisation.optString("name", "")
                        avatarId = defaultOrganisation.optString("id", "")
                        projectId = defaultOrganisation.optInt("avatarResId", 0)
                        // Appending Organization type options
                        labels.add(selectedOrganisation.optString("name", ""))
                        ids.add(selectedOrganisation.optString("id", ""))
                        images.add(R.drawable.share_with_no_one)

                        labels.add(avatarName)
                        ids.add(avatarId)
                        images.add(R.drawable.share_with_organisation)
                    }
                }
        val itemField = SingleSelectField(
                activity,
                rootView,
                getLabelText(data, fieldType),
                labels,
                ids,
                data.optString("fieldId", ""),
                fieldType,
                { onClick() },
                data.optBoolean("required", false),
                data.optString("description", ""),
                images = images
        )

        if (!idValue.isNullOrEmpty() && caseLabel.isNotEmpty()) {
            itemField.setValue(caseLabel, idValue)
        } else {
            // The clear button is disabled for the priority field, so a preset priority cannot be
            // emptied.
            if (data.optString("fieldId", "") == "priority") {
                itemField.setClearButtonEnabled(false)
                itemField.setValue(priorityLabel, priorityValue)
            } else {
                itemField.setValue(caseLabel, caseValue)
            }
        }

        // A preset organisation replaces the value set just above and skips the fieldsDataArray
        // values.
        if (avatarName.isNotEmpty()) {
            itemField.setValue(avatarName, avatarId, avatarImageResource = projectId)
        } else if (fieldsDataArray!!.isNotEmpty()) {
            // The entry at fieldIndex must be a SingleSelectField, or the cast throws
            // ClassCastException.
            val data = fieldsDataArray[fieldIndex] as SingleSelectField
            itemField.setValue(data.value, data.selectedID, data.avatarValue, data.projectId)
        }
        if (fieldType.isNotEmpty()) {
            if (fieldType == "organisationpicker") {
                itemField.setClearButtonEnabled(false)
            }
        }
        fieldsArray!!.add(itemField)
        mainView.addView(itemField.field)
    }

    private fun getRadioButtonsFields(data: JSONObject, dataArray: JSONArray, idValue: Int? = 0) {
        var labels: ArrayList<String> = arrayListOf()
        var ids: ArrayList<Int> = arrayListOf()
        var selectedValue = 0
        for (i in 0 until dataArray.length()) {
            val tempValue = dataArray.getJSONObject(i).optInt("value", 0)
            labels.add(dataArray.getJSONObject(i).optString("label", ""))
            ids.add(tempValue)
            val isSelected = dataArray.getJSONObject(i).optBoolean("selected", false)
            if (isSelected) {
                selectedValue = tempValue
            }
        }

        val itemField = RadioSelectField(
                activity,
                rootView,
                getLabelText(data),
                labels,
                ids,
                data.optBoolean("required", false),
                data.optString("fieldId", ""),
                data.optString("description", ""))

        // Setting the given value if any, otherwise the selected or default one
        if (idValue != null && idValue != 0) {
            itemField.setValues(idValue)
        } else if (selectedValue != 0) {
            itemField.setValues(selectedValue)
        } else if (data.has("defaultValues")) {
            itemField.setValues(data.optJSONArray("defaultValues")!!.optJSONObject(0).optInt("value", 0));
        }
        // Values of the previously built field take precedence
        if (fieldsDataArray!!.isNotEmpty()) {
            // The entry at fieldIndex must be a RadioSelectField, or the cast throws
            // ClassCastException.
            itemField.setValues((fieldsDataArray[fieldIndex] as RadioSelectField).selectedID)
        }
        fieldsArray!!.add(itemField)
        mainView.addView(itemField.field)
    }

    private fun getLabelField(data: JSONObject, idTextValues: List<String>? = listOf(), onClick: () -> Unit, 
            onSearch: (url: String, 
            user: MaterialDialog, 
            mUserData: java.util.ArrayList<String>, 
            completion: (text: String, response: JSONArray) -> Unit) -> Unit) {
        // Every URL ends in "query=", and the search text is appended to it in the callback below.
        // The branch order matters: a cloud instance always uses the request type suggest URL,
        // even for asset fields.
        val url = when {
            // If userInfoModel is null, this throws NullPointerException before any URL is chosen.
            userInfoModel?.isCloud!! -> "${userInfoModel?.url}/rest/servicedesk/1/customer/portal/1/requestType/$requestTypesID/labels/suggest?query="
            data.has("jiraSchema") && data.optJSONObject("jiraSchema")!!.optString("custom", "") == "com.atlassian.servicedesk.assets-plugin:assetfield" -> "${userInfoModel?.url}/rest/assetapi/asset/search?query="
            data.optString("fieldType", "") == "assetspicker" -> "${userInfoModel?.url}/rest/assetapi/asset/search?query="
            // The "customfield_" prefix is stripped for the parameter. For example, fieldId
            // "customfield_10010" gives customFieldId=10010.
            data.optString("fieldId", "").indexOf("customfield_") != -1 -> "${userInfoModel?.url}/servicedesk/customershim/rest/api/1.0/labels/suggest?customFieldId=${data.optString("fieldId", "").replace("customfield_", "")}&query="
            else -> "${userInfoModel?.url}/servicedesk/customershim/rest/api/1.0/labels/suggest?query="
        }

        val itemField = LabelField(
                activity,
                rootView,
                getLabelText(data),
                { text, dialog, items, completion -> onSearch(url + text, dialog, items, completion) },
                data.optString("fieldId", ""),
                { onClick() },
                data.optBoolean("required", false),
                data.optString("description", "")
        )

        when {
            !idTextValues.isNullOrEmpty() -> itemField.setValue(idTextValues.toTypedArray())
            // defaultList is only used when no values are given, and each entry is turned into
            // text with toString().
            data.has("defaultList") -> {
                val defaultList: ArrayList<String> = arrayListOf()
                for (i in 0 until data.optJSONArray("defaultList")!!.length()) {
                    defaultList.add(data.optJSONArray("defaultList")!!.get(i).toString());
                }
                itemField.setValue(defaultList.toTypedArray())
            }
        }
        // Values of the previously built field take precedence
        if (fieldsDataArray!!.isNotEmpty()) {
            // The entry at fieldIndex must be a LabelField, or the cast throws ClassCastException.
            itemField.setValue((fieldsDataArray[fieldIndex] as LabelField).selectedID.toTypedArray())
        }

        fieldsArray!!.add(itemField)
        mainView.addView(itemField.field)
    }

}
//endregion

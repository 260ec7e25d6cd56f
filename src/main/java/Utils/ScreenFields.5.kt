package Utils

import Fields.CascadingSelectField
import Fields.MultiSelectField
import Fields.RadioSelectField
import Fields.SingleUserPickerField
import Models.DynamicFieldsConditionsModel
import Models.UserInfoModel
import android.app.Activity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import org.json.JSONArray
import org.json.JSONObject

class ScreenFields(private val activity: Activity, private val rootView: RelativeLayout) {

    private val mainView: LinearLayout
    private val fieldsArray: ArrayList<Any>?
    private val userInfoModel: UserInfoModel?

    private val conditionsArrayList: ArrayList<Pair<String, ArrayList<DynamicFieldsConditionsModel>>> = ArrayList()


    /**
     * Evaluates one checkbox condition against the checked ids. Expected items arrive as strings
     * and are parsed with toInt(), so a non-numeric item throws NumberFormatException.
     * "anyChecked" and "isChecked" pass when at least one expected id is checked, and
     * "isNotChecked" passes only when none is.
     */
    private fun checkFunctionForCheckBoxFieldFields(fieldValues: ArrayList<Int>, checkFunction: String, expectedValueItems: ArrayList<String>, fieldDefaultValues: ArrayList<Int> = ArrayList()): Boolean {
        val acceptedConditions = ArrayList<Pair<String, Boolean>>()
        when (checkFunction) {
            "anyChecked", "isChecked" -> {
                var add = false
                for (expectedItem in expectedValueItems) {
                    if (fieldValues.indexOf(expectedItem.toInt()) != -1) {
                        add = true
                        acceptedConditions.add(Pair(checkFunction, true))
                    }
                }
                if (!add) {
                    acceptedConditions.add(Pair(checkFunction, false))
                }
            }
            "isNotChecked" -> {
                var add = false
                for (expectedItem in expectedValueItems) {
                    if (fieldValues.indexOf(expectedItem.toInt()) != -1) {
                        add = true
                        acceptedConditions.add(Pair(checkFunction, false))
                    }
                }
                if (!add) {
                    acceptedConditions.add(Pair(checkFunction, true))
                }
            }
            "allChecked" -> if (fieldValues.size == fieldDefaultValues.size) {
                acceptedConditions.add(Pair(checkFunction, true))
            } else {
                acceptedConditions.add(Pair(checkFunction, false))
            }
        }
        // An unrecognised checkFunction adds no entry, and an empty list evaluates to true, so
        // unknown functions count as satisfied.
        return conditionsResults(acceptedConditions)

    }

    /**
     * Logical AND over every collected result. It stops at the first false and returns true for an
     * empty list.
     */
    private fun conditionsResults(acceptedConditions: ArrayList<Pair<String, Boolean>>): Boolean {
        var acceptedResult = true
        for (result in acceptedConditions) {
            if (!result.second) {
                acceptedResult = false
                break
            }
        }
        return acceptedResult
    }

    /**
     * Multi-select counterpart of the checkbox check, comparing values as strings. A hidden field
     * always fails, whatever the function. On a visible field, a null checkFunction collects
     * nothing and so passes.
     */
    private fun checkFunctionForMultiSelectFields(fieldValues: ArrayList<String>, checkFunction: String?, fieldVisibility: Boolean, expectedValueItems: ArrayList<String>, fieldDefaultValues: Array<CharSequence> = emptyArray()): Boolean {
        val acceptedConditions = ArrayList<Pair<String, Boolean>>()
        if (!fieldVisibility) {
            acceptedConditions.add(Pair(checkFunction!!, false))
        } else if (checkFunction != null) {
            when (checkFunction) {
                "contains", "containsAny" -> {
                    var add = false
                    for (expectedItem in expectedValueItems) {
                        if (fieldValues.indexOf(expectedItem) != -1) {
                            add = true
                            acceptedConditions.add(Pair(checkFunction, true))
                        }
                    }
                    if (!add) {
                        acceptedConditions.add(Pair(checkFunction, false))
                    }
                }
                "doesNotContain" -> {
                    var add = false
                    for (expectedItem in expectedValueItems) {
                        if (fieldValues.indexOf(expectedItem) != -1) {
                            add = true
                            acceptedConditions.add(Pair(checkFunction, false))
                        }
                    }
                    if (!add) {
                        acceptedConditions.add(Pair(checkFunction, true))
                    }
                }
                "containsAll" -> if (fieldValues.size == fieldDefaultValues.size) {
                    acceptedConditions.add(Pair(checkFunction, true))
                } else {
                    acceptedConditions.add(Pair(checkFunction, false))
                }
                "notEmpty" -> acceptedConditions.add(Pair(checkFunction, fieldValues.isNotEmpty()))
            }
        }
        return conditionsResults(acceptedConditions)
    }

    /**
     * Calls whenFound once for every entry named "required", so duplicate entries call it again.
     * The "validations" key must be present, because getJSONArray throws JSONException when it is
     * missing.
     */
    private fun setRequiredForDynamicForms(dynamicFieldsRules: JSONObject, whenFound: () -> Unit) {
        val cloudDynamicValidators = dynamicFieldsRules.getJSONArray("validations")
        if (cloudDynamicValidators.length() > 0) {
            for (i in 0 until cloudDynamicValidators.length()) {
                val vObject = cloudDynamicValidators.getJSONObject(i)
                when (vObject.optString("name", "")) {
                    "required" -> {
                        whenFound()
                    }
                }
            }
        }
    }

    /**
     * Builds a multi-select from "allowedValues". fieldValues and fieldIds are parallel lists:
     * index i of one matches index i of the other. Ids stay strings here. Without "allowedValues"
     * the field gets no options.
     */
    private fun getCloudDynamicMultiSelectFields(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {
        val fieldValues = ArrayList<String>()
        val fieldIds = ArrayList<String>()
        val allowedValues = dynamicFields.optJSONArray("allowedValues")
        allowedValues?.let { array ->
            for (i in 0 until array.length()) {
                val currentObject = array.getJSONObject(i)
                val id = currentObject.optString("id", "")
                val value = currentObject.optString("value", "")
                fieldValues.add(value)
                fieldIds.add(id)
            }
        }

        // A non-empty displayName overrides the "name" from the field definition.
        val fieldName = if (displayName.isEmpty()) {
            dynamicFields.optString("name", "")
        } else {
            displayName
        }
        val fieldKey = dynamicFields.optString("key", "")
        val isRequired = dynamicFields.optBoolean("required", false)
        val fieldHelp = dynamicFieldsRules.optString("fieldHelp", "")
        val cloudDynamicValidators = getCloudDynamicValidators(dynamicFieldsRules)
        val multiSelectField = MultiSelectField(activity, rootView, fieldName, fieldValues, fieldIds, fieldKey, multiSelectFieldCallback(this), isRequired, fieldHelp, 0, multiSelectDefaultCallback(), false, userInfoModel!!,
                false, false, null, null, "cloudDynamicForms", cloudDynamicValidators = cloudDynamicValidators)


        // The field is reset before the UI-thread block. runOnUiThread runs that block at once on
        // the UI thread; from any other thread it posts the block for later.
        multiSelectField.resetField()
        activity?.runOnUiThread {
            setRequiredForDynamicForms(dynamicFieldsRules, requiredMultiSelectAction(multiSelectField))
            // Fields that are the target of a condition start hidden
            val conditions = dynamicFieldsRules.optJSONArray("conditions")
            // Only the first action of the first condition array is inspected. A "targetId" there
            // is what hides the field.
            val actions = conditions?.getJSONArray(0)
            if (actions != null) {
                if (conditions.length() > 0) {
                    if (actions.length() > 0) {
                        val action = actions.getJSONObject(0)
                        if (action.has("targetId")) {
                            multiSelectField.hideField()
                        }
                    }
                }
            }
            // The listener is attached only if conditionsArrayList already holds entries when this
            // block runs. Conditions registered later do not reach this field.
            if (conditionsArrayList.isNotEmpty()) {
                multiSelectField.onValueChange(multiSelectValueChangeAction(this))
            }
            // The field is added to fieldsArray and its view to mainView in the same UI-thread
            // step, so list order follows view order.
            fieldsArray!!.add(multiSelectField)
            mainView.addView(multiSelectField.getField())
        }
    }

    private fun getCloudDynamicRadioButtonsFields(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {
        val fieldValues = ArrayList<String>()
        val fieldIds = ArrayList<Int>()
        val allowedValues = dynamicFields.optJSONArray("allowedValues")
        allowedValues?.let { array ->
            for (i in 0 until array.length()) {
                val currentObject = array.getJSONObject(i)
                // Radio ids are read as Int, and a missing id becomes 0, so several options can
                // share id 0.
                val id = currentObject.optInt("id", 0)
                val value = currentObject.optString("value", "")
                fieldValues.add(value)
                fieldIds.add(id)
            }
        }

        val fieldName = if (displayName.isEmpty()) {
            dynamicFields.optString("name", "")
        } else {
            displayName
        }
        val isRequired = dynamicFields.optBoolean("required", false)
        val fieldKey = dynamicFields.optString("key", "")
        val fieldHelp = dynamicFieldsRules.optString("fieldHelp", "")
        val cloudDynamicValidators = getCloudDynamicValidators(dynamicFieldsRules)
        val radioButtonSelectField = RadioSelectField(activity, rootView, fieldName, fieldValues, fieldIds, fieldKey = fieldKey, fieldHelp = fieldHelp, isRequired = isRequired, cloudDynamicValidators = cloudDynamicValidators, optionsFor = "cloudDynamicForms")

        radioButtonSelectField.resetField()
        activity?.runOnUiThread {
            setRequiredForDynamicForms(dynamicFieldsRules, requiredRadioButtonsAction(radioButtonSelectField))
            val conditions = dynamicFieldsRules.optJSONArray("conditions")
            val actions = conditions?.getJSONArray(0)
            if (actions != null) {
                if (conditions.length() > 0) {
                    if (actions.length() > 0) {
                        val action = actions.getJSONObject(0)
                        if (action.has("targetId")) {
                            radioButtonSelectField.hideField()
                        }
                    }
                }
            }
            if (conditionsArrayList.isNotEmpty()) {
                radioButtonSelectField.onValueChange(radioButtonsValueChangeAction(this))
            }
            fieldsArray!!.add(radioButtonSelectField)
            mainView.addView(radioButtonSelectField.getField())
        }
    }

    private fun getCloudDynamicUserPickerField(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {
        val fieldName = if (displayName.isEmpty()) {
            dynamicFields.optString("name", "")
        } else {
            displayName
        }
        val fieldKey = dynamicFields.optString("key", "")
        val isRequired = dynamicFields.optBoolean("required", false)
        val fieldHelp = dynamicFieldsRules.optString("fieldHelp", "")
        val cloudDynamicValidators = getCloudDynamicValidators(dynamicFieldsRules)
        val userPickerField = SingleUserPickerField(activity, rootView, fieldName, userPickerLookup(this, dynamicFields), fieldKey, userPickerDefaultAction(this), isRequired, userInfoModel, fieldHelp = fieldHelp, optionsFor = "cloudDynamicForms", cloudDynamicValidators = cloudDynamicValidators)

        userPickerField.resetField()
        activity?.runOnUiThread {
            setRequiredForDynamicForms(dynamicFieldsRules, requiredUserPickerAction(userPickerField))
            val conditions = dynamicFieldsRules.optJSONArray("conditions")
            val actions = conditions?.getJSONArray(0)
            if (actions != null) {
                if (conditions.length() > 0) {
                    if (actions.length() > 0) {
                        val action = actions.getJSONObject(0)
                        if (action.has("targetId")) {
                            userPickerField.hideField()
                        }
                    }
                }
            }
            if (conditionsArrayList.isNotEmpty()) {
                userPickerField.onValueChange(userPickerValueChangeAction(this))
            }
            fieldsArray!!.add(userPickerField)
            mainView.addView(userPickerField.getField())
        }
    }

    private fun getCloudDynamicCascadeFields(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {
        val fieldValues = ArrayList<String>()
        val fieldIds = ArrayList<Int>()
        // Children are keyed by parent id. A parent with no "children" array, or an empty one,
        // gets no entry in either list.
        val fieldSubValues: ArrayList<Pair<Int, ArrayList<String>>> = ArrayList()
        val fieldSubIds: ArrayList<Pair<Int, ArrayList<Int>>> = ArrayList()

        val allowedValues = dynamicFields.optJSONArray("allowedValues")
        allowedValues?.let { array ->
            for (i in 0 until array.length()) {
                val currentObject = array.getJSONObject(i)
                val children = ArrayList<String>()
                val childrenIds = ArrayList<Int>()
                val id = currentObject.optInt("id", 0)
                val value = currentObject.optString("value", "")
                fieldValues.add(value)
                fieldIds.add(id)
                if (currentObject.has("children")) {
                    val hasChildren = currentObject.optJSONArray("children")
                    if (hasChildren.length() > 0) {
                        val childLen = currentObject.optJSONArray("children").length()
                        // This walks indexes 0 through childLen. Each child's value and id are
                        // appended at the same position, keeping children and childrenIds
                        // parallel.
                        for (j in 0..childLen) {
                            // optJSONObject returns null for an entry that is not an object or an
                            // index past the end, and that entry is skipped.
                            val theChild = currentObject.optJSONArray("children").optJSONObject(j)
                                    ?: continue
                            val theChildValue = theChild.optString("value", "")
                            val theChildId = theChild.optInt("id", 0)
                            children.add(theChildValue)
                            childrenIds.add(theChildId)
                        }
                        // The parent id is read again with the same default of 0, so it matches
                        // the id stored in fieldIds.
                        fieldSubValues.add(Pair(currentObject.optInt("id", 0), children))
                        fieldSubIds.add(Pair(currentObject.optInt("id", 0), childrenIds))
                    }
                }
            }
        }

        val fieldName = if (displayName.isEmpty()) {
            dynamicFields.optString("name", "")
        } else {
            displayName
        }
        val fieldKey = dynamicFields.optString("key", "")
        val defaultAction: () -> Unit = cascadeFieldDefaultAction(this)
        val isRequired = dynamicFields.optBoolean("required", false)
        val fieldHelp = dynamicFieldsRules.optString("fieldHelp", "")
        val cloudDynamicValidators = getCloudDynamicValidators(dynamicFieldsRules)
        val cascadingField = CascadingSelectField(activity, rootView, fieldName, fieldValues, fieldIds, fieldValuesSub = fieldSubValues, fieldIdsSub = fieldSubIds, fieldKey = fieldKey, defaultAction = defaultAction, isRequired = isRequired, fieldHelp = fieldHelp, cloudDynamicValidators = cloudDynamicValidators, optionsFor = "cloudDynamicForms")

        cascadingField.resetField()
        activity?.runOnUiThread {
            // Marking the field required runs inside the UI-thread block before the field is
            // registered, so it is already required when it appears.
            setRequiredForDynamicForms(dynamicFieldsRules, requiredCascadeAction(cascadingField))
            val conditions = dynamicFieldsRules.optJSONArray("conditions")
            val actions = conditions?.getJSONArray(0)
            if (actions != null) {
                if (conditions.length() > 0) {
                    if (actions.length() > 0) {
                        val action = actions.getJSONObject(0)
                        if (action.has("targetId")) {
                            cascadingField.hideField()
                        }
                    }
                }
            }
            if (conditionsArrayList.isNotEmpty()) {
                cascadingField.onValueChange(cascadeValueChangeAction(this))
            }
            fieldsArray!!.add(cascadingField)
            mainView.addView(cascadingField.getField())
        }
    }

}

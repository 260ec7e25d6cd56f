package Utils

import Fields.CheckBoxesField
import Fields.DateTimeField
import Fields.LabelField
import Fields.MultilineTextField
import Fields.SingleSelectField
import Models.DynamicFieldsConditionsModel
import Models.DynamicFieldsValidationsModel
import android.app.Activity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import kotlin.collections.arrayListOf
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds form fields from JSON into mainView and registers each one in fieldsArray, which must be
 * non-null before any field is added. conditionsArrayList collects condition rules per parent
 * field key and is shared with redraws.
 */
class ScreenFields(private val activity: Activity?, private val rootView: RelativeLayout, val mainView: LinearLayout, val fieldsArray: ArrayList<Any>?, private val conditionsArrayList: ArrayList<Pair<String, ArrayList<DynamicFieldsConditionsModel>>>) {

    private fun getCloudDynamicSelectFields(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {

        /**
         * get field value and display name
         */
        val dynamicFieldValues = arrayListOf<String>()
        val dynamicFieldDisplay = arrayListOf<String>()

        val selectFieldFiltering = arrayListOf<Any>()

        val allowedValuesJoarray = dynamicFields.optJSONArray(/* name = */ "allowedValues")

        allowedValuesJoarray?.let {
            for (i in 0 until allowedValuesJoarray.length()) {
                val item = allowedValuesJoarray.getJSONObject(i)
                // The display text prefers "value" and falls back to "name". The id goes into the
                // other list, and a missing id gives "". Both lists grow together, so index i in
                // one matches index i in the other.
                val displayType = item.optString(/* name = */ "value", item.optString(/* name = */ "name", ""))
                val valueType = item.optString(/* name = */ "id", "")
                dynamicFieldValues.add(displayType)
                dynamicFieldDisplay.add(valueType)
            }
        }


        val dynamicCreateTaskFieldSelectField = SingleSelectField(
            activity = activity,
            dynamicFormView = rootView,
            fieldTitle = if (displayName.isEmpty()) dynamicFields.optString("name", "") else displayName,
            fieldText = dynamicFieldValues,
            fieldValue = dynamicFieldDisplay,
            fieldKey = dynamicFields.optString("key", ""),
            dynamicType = "cloudDynamicForms",
            onChange = {
                conditionsArrayList.let {
                    // Any change clears mainView and redraws every field from scratch.
                    mainView.removeAllViews()
                    drawFieldsHandler(rootView)
                }
            },
            isDynamic = dynamicFields.optBoolean("required", false),
            fieldHelpText = dynamicFieldsRules.optString("fieldHelp", ""),
            fieldFiltering = selectFieldFiltering,
            validations = getCloudDynamicValidators(dynamicFieldsRules = dynamicFieldsRules)
        )
        dynamicCreateTaskFieldSelectField.resetField()
        // When activity is null the field is built but never registered in fieldsArray or added to
        // mainView.
        activity?.runOnUiThread {

            setRequiredForDynamicForms(dynamicFieldsRules = dynamicFieldsRules, whenFound = {
                dynamicCreateTaskFieldSelectField.required(true)
            })

            if (dynamicFields.has("defaultValue")) {
                val schemaJsonObject = dynamicFields.optJSONObject("schema")

                // Only a priority field is preset from defaultValue, and both its value and
                // display come from defaultValue.name. Its clear button is turned off. A
                // defaultValue on any other field is not applied.
                if (schemaJsonObject?.optString("system", "") == "priority") {
                    dynamicCreateTaskFieldSelectField.setClearButtonEnabled(clearButtonEnabled = false)
                    val taskPriorityValue = dynamicFields.optJSONObject(/* name = */ "defaultValue")?.optString(/* name = */ "name", "")
                    val taskPriorityDisplayValue = dynamicFields.optJSONObject(/* name = */ "defaultValue")?.optString(/* name = */ "name", "")
                    dynamicCreateTaskFieldSelectField.setValue(taskPriorityValue!!, taskPriorityDisplayValue!!)
                }
            }


            val conditions = dynamicFieldsRules.optJSONArray("conditions")

            // Only the first condition of the first group is checked. If it names a targetId, the
            // field starts hidden.
            val checkConditions = conditions?.optJSONArray(0)

            if (conditions != null && checkConditions != null) {
                if (conditions.length() > 0 && checkConditions.length() > 0) {
                    if (checkConditions.getJSONObject(0).has("targetId")) {
                        dynamicCreateTaskFieldSelectField.hideField()
                    }
                }
            }
            if (conditionsArrayList.isNotEmpty()) {
                // The change listener is attached only if some condition was already recorded when
                // this field was drawn. Conditions are recorded after each field is built, so on a
                // first draw with an empty list the first field gets no listener.
                dynamicCreateTaskFieldSelectField.onValueChange { id, key, _ ->

                    /**
                     * do action
                     */
                    conditionsArrayList.let {
                        mainView.removeAllViews()
                        drawFieldsHandler(rootView, conditionsArrayList)
                    }
                }
            }

            // fieldsArray is appended to on every draw. Nothing here clears it when mainView is
            // emptied for a redraw.
            fieldsArray!!.add(dynamicCreateTaskFieldSelectField)
            mainView.addView(dynamicCreateTaskFieldSelectField.getField())
        }
    }


    private fun getCloudDynamicLabelField(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {
        val autoCompleteUrl = dynamicFields.optString("autoCompleteUrl", "")
        val dynamicCreateTaskFieldSelectField = LabelField(
            activity = activity,
            dynamicFormView = rootView,
            fieldTitle = if (displayName.isEmpty()) dynamicFields.optString("name", "") else displayName,
            autoCompleteSuggestionsApi = { query, key, onSuccess, onFailure ->
                getAutoCompleteSuggestions(autoCompleteUrl, query, key, onSuccess, onFailure)
            },
            fieldKey = dynamicFields.optString("key", ""),
            onChange = { },
            isDynamic = dynamicFields.optBoolean("required", false),
            fieldHelpText = dynamicFieldsRules.optString("fieldHelp", ""),
            validations = getCloudDynamicValidators(dynamicFieldsRules = dynamicFieldsRules),
            dynamicType = "cloudDynamicForms"
        )
        dynamicCreateTaskFieldSelectField.resetField()
        activity?.runOnUiThread {

            setRequiredForDynamicForms(dynamicFieldsRules = dynamicFieldsRules, whenFound = {
                dynamicCreateTaskFieldSelectField.required(true)
            })

            val conditions = dynamicFieldsRules.optJSONArray("conditions")

            val checkConditions = conditions?.optJSONArray(0)

            if (conditions != null && checkConditions != null) {
                if (conditions.length() > 0 && checkConditions.length() > 0) {
                    if (checkConditions.getJSONObject(0).has("targetId")) {
                        dynamicCreateTaskFieldSelectField.hideField()
                    }
                }
            }
            if (conditionsArrayList.isNotEmpty()) {
                dynamicCreateTaskFieldSelectField.onValueChange {

                    /**
                     * do action
                     */
                    conditionsArrayList.let {
                        mainView.removeAllViews()
                        drawFieldsHandler(rootView, conditionsArrayList)
                    }
                }
            }

            fieldsArray!!.add(dynamicCreateTaskFieldSelectField)
            mainView.addView(dynamicCreateTaskFieldSelectField.getField())
        }
    }

    private fun getCloudDynamicDateFields(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {
        val dynamicCreateTaskFieldSelectField = DateTimeField(
            activity = activity,
            dynamicFormView = rootView,
            fieldTitle = if (displayName.isEmpty()) dynamicFields.optString("name", "") else displayName,
            type = dynamicFields.optJSONObject("schema")?.optString("type", ""),
            fieldKey = dynamicFields.optString("key", ""),
            dayMonthYearDateFormat = "%e/%b/%y",
            fullDateTimeFormat = "%e/%b/%y %I:%M %p",
            locale = "en_US",
            onChange = { },
            isDynamic = dynamicFields.optBoolean("required", false),
            fieldHelpText = dynamicFieldsRules.optString("fieldHelp", ""),
            validations = getCloudDynamicValidators(dynamicFieldsRules = dynamicFieldsRules),
            dynamicType = "cloudDynamicForms"
        )
        dynamicCreateTaskFieldSelectField.resetField()
        activity?.runOnUiThread {

            setRequiredForDynamicForms(dynamicFieldsRules = dynamicFieldsRules, whenFound = {
                dynamicCreateTaskFieldSelectField.required(true)
            })

            val conditions = dynamicFieldsRules.optJSONArray("conditions")

            val checkConditions = conditions?.optJSONArray(0)

            if (conditions != null && checkConditions != null) {
                if (conditions.length() > 0 && checkConditions.length() > 0) {
                    if (checkConditions.getJSONObject(0).has("targetId")) {
                        dynamicCreateTaskFieldSelectField.hideField()
                    }
                }
            }
            if (conditionsArrayList.isNotEmpty()) {
                dynamicCreateTaskFieldSelectField.onValueChange { id, key ->

                    /**
                     * do action
                     */
                    conditionsArrayList.let {
                        mainView.removeAllViews()
                        drawFieldsHandler(rootView, conditionsArrayList)
                    }
                }
            }

            fieldsArray!!.add(dynamicCreateTaskFieldSelectField)
            mainView.addView(dynamicCreateTaskFieldSelectField.getField())
        }
    }

    private fun getCloudDynamicCheckBoxesField(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, fieldName: String = "", displayName: String) {
        /**
         * get field value and display name
         */
        val dynamicFieldValues = arrayListOf<String>()
        val dynamicFieldDisplay = arrayListOf<Int>()

        val allowedValuesJoarray = dynamicFields.optJSONArray(/* name = */ "allowedValues")

        if (allowedValuesJoarray != null && allowedValuesJoarray.length() > 0) {
            for (i in 0 until allowedValuesJoarray.length()) {
                val item = allowedValuesJoarray.getJSONObject(i)
                // Ids are read as ints, and a missing or non-numeric id becomes 0. Display text
                // goes into dynamicFieldValues and ids into dynamicFieldDisplay, kept in step by
                // index.
                val valueType = item.optInt("id", 0)

                val displayType = item.optString(/* name = */ "value", item.optString(/* name = */ "name", ""))
                dynamicFieldValues.add(displayType)
                dynamicFieldDisplay.add(valueType)
            }
        }


        val dynamicCreateTaskFieldSelectField = CheckBoxesField(
            activity = activity,
            dynamicFormView = rootView,
            fieldTitle = if (displayName.isEmpty()) dynamicFields.optString("name", "") else displayName,

            checkBoxesValueField = dynamicFieldValues,
            checkBoxesDisplayField = dynamicFieldDisplay,
            isDynamic = dynamicFields.optBoolean("required", false),
            fieldKey = dynamicFields.optString(/* name = */ "key", ""),
            fieldHelpText = dynamicFieldsRules.optString("fieldHelp",""),
            dynamicType = "cloudDynamicForms",
            validations = getCloudDynamicValidators(dynamicFieldsRules = dynamicFieldsRules),
            fieldName = fieldName
        )
        dynamicCreateTaskFieldSelectField.resetField()
        activity?.runOnUiThread {

            setRequiredForDynamicForms(dynamicFieldsRules = dynamicFieldsRules, whenFound = {
                dynamicCreateTaskFieldSelectField.required(true)
            })

            val conditions = dynamicFieldsRules.optJSONArray("conditions")

            val checkConditions = conditions?.optJSONArray(0)

            if (conditions != null && checkConditions != null) {
                if (conditions.length() > 0 && checkConditions.length() > 0) {
                    if (checkConditions.getJSONObject(0).has("targetId")) {
                        dynamicCreateTaskFieldSelectField.hideField()
                    }
                }
            }
            if (conditionsArrayList.isNotEmpty()) {
                dynamicCreateTaskFieldSelectField.onValueChange {


                    /**
                     * do action
                     */
                    conditionsArrayList.let {
                        mainView.removeAllViews()
                        drawFieldsHandler(rootView, conditionsArrayList)
                    }
                }
            }

            fieldsArray!!.add(dynamicCreateTaskFieldSelectField)
            mainView.addView(dynamicCreateTaskFieldSelectField.getField())
        }
    }


    /**
     * Flattens conditions, an array of arrays of condition objects, into one pair per parent key.
     * Entries that are not arrays, and objects that are null or empty, are skipped. Nothing is
     * recorded while fieldsArray is empty, and a null fieldsArray throws.
     */
    private fun setCloudDynamicConditions(parentFieldId: String, conditions: JSONArray?) {
        if (!fieldsArray!!.isNullOrEmpty() && conditions != null) {

            for (k in 0 until conditions.length()) {
                val checkConditions = conditions.optJSONArray(k)

                if (checkConditions != null && checkConditions.length() > 0) {
                    for (i in 0 until checkConditions.length()) {
                        val conditionsObject = checkConditions.optJSONObject(i)
                        val targetId = conditionsObject?.optString(/* name = */ "targetId", "")
                        val checkFunction = conditionsObject?.optString(/* name = */ "checkFunction", "")
                        val expectedValue = conditionsObject?.optJSONArray(/* name = */ "expectedValue")


                        conditionsObject?.let {
                            if (conditionsObject.length() > 0) {
                                // indexOfFirst gives -1 when no pair exists, and takeIf turns that
                                // into null, so a new pair is created only once per parent.
                                val existingPairIndex = if (conditionsArrayList.isNotEmpty()) {
                                    conditionsArrayList.indexOfFirst { it.first == parentFieldId }.takeIf { it >= 0 }
                                } else null

                                if (existingPairIndex != null) {
                                    conditionsArrayList[existingPairIndex].second.add(
                                        DynamicFieldsConditionsModel(
                                            actionTargetId = targetId,
                                            dynamicConditions = arrayListOf(checkFunction!!),
                                            expectedValue = expectedValue,
                                            conditions = conditionsObject
                                        )
                                    )
                                } else {
                                    conditionsArrayList.add(
                                        Pair(
                                            parentFieldId, arrayListOf(
                                                DynamicFieldsConditionsModel(
                                                    actionTargetId = targetId,
                                                    dynamicConditions = arrayListOf(checkFunction!!),
                                                    expectedValue = expectedValue,
                                                    conditions = conditionsObject
                                                )
                                            )
                                        )
                                    )
                                }
                            }
                        }


                    }
                }


            }

        }
    }


    private fun getCloudDynamicValidators(dynamicFieldsRules: JSONObject): ArrayList<DynamicFieldsValidationsModel> {
        val validationsModel = arrayListOf<DynamicFieldsValidationsModel>()
        // getJSONArray throws when "validations" is absent or not an array. The rules object must
        // carry it, even if empty. An empty array yields an empty list.
        val validations = dynamicFieldsRules.getJSONArray("validations")

        if (validations.length() > 0) {
            // loop on validations
            for (i in 0 until validations.length()) {
                val validationsObject = validations.getJSONObject(i)
                validationsModel.add(
                    DynamicFieldsValidationsModel(
                        fieldId = dynamicFieldsRules.optString("fieldId"),
                        name = validationsObject.optString("name", ""),
                        details = validationsObject.optString("details", ""),
                        obj = validationsObject
                    )
                )
            }
        }
        return validationsModel
    }

    private fun getCloudDynamicTextFields(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, fieldName: String = "", displayName: String) {
        // This builder needs a non-null activity. With a null activity the !! below throws, where
        // the other builders skip the field instead.
        val dynamicCreateTaskTextField = activity?.let {
            MultilineTextField(
                actvity = it,
                dynamicFormView = rootView,
                fieldTitle = if (displayName.isEmpty()) dynamicFields.optString("name", "") else displayName,
                isDynamic = dynamicFields.optBoolean("required", false),
                fieldKey = dynamicFields.optString("key", ""),
                fieldHelpText = dynamicFieldsRules.optString("fieldHelp",""),
                keyboardType = if (dynamicFields.getJSONObject("schema").optString("type") == "number") "number" else "singleLine",
                dynamicType = "cloudDynamicForms",
                fieldName = fieldName
            )
        }

        // Validations are passed through checkFieldValidations here instead of a constructor
        // argument.
        dynamicCreateTaskTextField!!.checkFieldValidations(
            fieldsValidations = getCloudDynamicValidators(
                dynamicFieldsRules
            )
        )
        dynamicCreateTaskTextField.resetField()
        this.activity!!.runOnUiThread {

            setRequiredForDynamicForms(dynamicFieldsRules = dynamicFieldsRules, whenFound = {
                dynamicCreateTaskTextField.required(true)
            })

            val conditions = dynamicFieldsRules.optJSONArray("conditions")

            val checkConditions = conditions?.optJSONArray(0)

            if (conditions != null && checkConditions != null) {
                if (conditions.length() > 0 && checkConditions.length() > 0) {
                    if (checkConditions.getJSONObject(0).has("targetId")) {
                        dynamicCreateTaskTextField.hideField()
                    }
                }
            }

            if (conditionsArrayList.isNotEmpty()) {
                dynamicCreateTaskTextField.onValueChange {
                    /**
                     * do action
                     */
                    mainView.removeAllViews()
                    drawFieldsHandler(rootView, conditionsArrayList)
                }
            }

            fieldsArray!!.add(dynamicCreateTaskTextField)
            mainView.addView(dynamicCreateTaskTextField.getField())
        }
    }

    /**
     * Every builder receives the whole "fields" object as dynamicFieldsRules and only this key's
     * entry as dynamicFields, so fieldHelp, validations and conditions are read from the shared
     * object, not from the field's own entry. Because this block already runs on the UI thread,
     * the builders' nested runOnUiThread calls run at once. The field for keyStr is therefore in
     * fieldsArray before its conditions are recorded.
     */
    private fun drawFields(data: JSONObject, projectId: Int?, reqCreate: JSONObject) {
        this.activity!!.runOnUiThread {
            // loop dynamic tasks fields draw each request type
            val dynamicFields = data.optJSONObject("fields")
            // The !! throws when data has no "fields" object. Keys are drawn in the JSONObject's
            // iteration order.
            dynamicFields.let { dynamicFieldsRules ->
                dynamicFieldsRules!!.keys().forEach { keyStr ->
                    /**
                     * loop on dynamic fields for each request type
                     */
                    val dynamicRules = dynamicFieldsRules.optJSONObject(keyStr) ?: JSONObject()
                    // displayName comes from getSingleFieldName. When it is empty, each builder
                    // falls back to the field's own "name".
                    val displayName = getSingleFieldName(dynamicRules = dynamicRules, projectId = projectId, reqCreate = reqCreate)

                    // getString throws when fieldTemplate is missing, and the !! throws when the
                    // entry is not an object, even though the line above falls back to an empty
                    // object. An unknown template draws nothing, but its conditions are still
                    // recorded.
                    when (dynamicFieldsRules.optJSONObject(/* name = */ keyStr)!!.getString("fieldTemplate")) {
                        "text-field", "description-field" -> {
                            getCloudDynamicTextFields(dynamicFieldsRules = dynamicFieldsRules, dynamicFields = dynamicRules, fieldName = keyStr, displayName = displayName )
                        }
                        "select-field", "cascading-select-field" -> {
                            getCloudDynamicSelectFields(dynamicFieldsRules = dynamicFieldsRules, dynamicFields = dynamicRules, displayName = displayName )
                        }
                        "checkboxes-field" -> {
                            getCloudDynamicCheckBoxesField(dynamicFieldsRules = dynamicFieldsRules, dynamicFields = dynamicRules, fieldName = keyStr, displayName = displayName )
                        }
                        "label-field" -> {
                            getCloudDynamicLabelField(dynamicFieldsRules = dynamicFieldsRules, dynamicFields = dynamicRules, displayName = displayName )
                        }
                        "date-picker-field" -> {
                            getCloudDynamicDateFields(dynamicFieldsRules = dynamicFieldsRules, dynamicFields = dynamicRules, displayName = displayName )
                        }

                    }

                    /**
                     * run condition
                     */

                    val conditions = dynamicFieldsRules.optJSONArray("conditions")
                    // Conditions are keyed by this field's key. Each call appends again to that
                    // key's pair, and nothing removes duplicates when the form is drawn a second
                    // time.
                    setCloudDynamicConditions(parentFieldId = keyStr, conditions = conditions)
                }
            }
        }
    }

}

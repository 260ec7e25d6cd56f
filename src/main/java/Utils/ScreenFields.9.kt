package Utils

import Fields.CascadingSelectField
import Fields.CheckBoxesField
import Fields.DateTimeField
import Fields.LabelField
import Fields.MultiSelectField
import Fields.MultiUserPickerField
import Fields.MultilineTextField
import Fields.RadioSelectField
import Fields.SingleSelectField
import Fields.SingleUserPickerField
import Models.UserInfoModel
import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import android.widget.RelativeLayout
import kotlin.Pair
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds form fields into mainView and applies dynamic show/hide and required rules. Each rule
 * pairs a key string naming controlling fields with groups; each group pairs an id passed to
 * show/hide with its option objects carrying "optionId" and "relatedFields".
 */
class ScreenFields(private val activity: Activity,
                              private val rootView: RelativeLayout,
                              val mainView: LinearLayout,
                              intent: Intent,
                              val dynamicForms: DynamicForms?,
                              var dynamicFormsRules: ArrayList<Pair<String, ArrayList<Pair<String, ArrayList<JSONObject>>>>>,
                              private val userInfoModel: UserInfoModel?,
                              private val createCommentRequired: Boolean,
                              private val isUserPermittedToCreateCommentVal: Boolean) {

    // Form elements that will be used in form generation.
    // fieldsArray holds the created form fields.
    val fieldsArray = ArrayList<Any>()
    // fieldsDataArray holds earlier fields whose values are restored into the newly created ones.
    private val fieldsDataArray = ArrayList<Any>()

    // Required fields (id and label) switched on by dynamic rules.
    private var dynamicFormsRequiredFields = ArrayList<Pair<String, String?>>()
    /**
     * Position in fieldsDataArray whose earlier value is copied into the field being built; it
     * must point at an entry of the matching field type.
     */
    private var fieldIndex = 0

    // Hides the fields controlled by each dynamic rule and re-evaluates the rule when the controlling field changes.
    private fun checkDynamicRulesFields() {
        // A field matches a rule when its id occurs anywhere inside the rule's key string, not
        // only when the two are equal. Matching fields hide the rule's groups at once, and most
        // also get a listener that re-evaluates rule i.
        for (i in 0 until dynamicFormsRules.size) {
            for (j in 0 until fieldsArray.size) {
                when (fieldsArray[j]) {
                    is MultilineTextField -> {
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as MultilineTextField).fieldId) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                        }
                    }
                    is SingleSelectField -> {
                        // The !! throws if a selectable field has no id; only the multiline text
                        // field is matched without it.
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as SingleSelectField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as SingleSelectField).onValueChange { selectedItemId, _, _ ->
                                addSingleSelectDynamicRulesOnSetValue(selectedItemId, i)
                            }
                        }
                    }
                    is DateTimeField -> {
                        // A date value goes through the single-select path, so it shows a group
                        // only when it equals an option's "optionId" exactly.
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as DateTimeField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as DateTimeField).onValueChange { value, _ ->
                                addSingleSelectDynamicRulesOnSetValue(value, i)
                            }
                        }
                    }
                    is SingleUserPickerField -> {
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as SingleUserPickerField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as SingleUserPickerField).onValueChange { selectedItemId ->
                                addSingleSelectDynamicRulesOnSetValue(selectedItemId, i)
                            }
                        }
                    }
                    is MultiUserPickerField -> {
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as MultiUserPickerField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as MultiUserPickerField).onValueChange { selectedItemsId ->
                                addMultiSelectDynamicRulesOnSetValueAction(selectedItemsId, i)
                            }
                        }
                    }
                    is LabelField -> {
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as LabelField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as LabelField).onValueChange { selectedItemId ->
                                addSingleSelectDynamicRulesOnSetValue(selectedItemId, i)
                            }
                        }
                    }
                    is MultiSelectField -> {
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as MultiSelectField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as MultiSelectField).onValueChange { selectedItemsId ->
                                addMultiSelectDynamicRulesOnSetValueAction(selectedItemsId, i)
                            }
                        }
                    }
                    is CascadingSelectField -> {
                        // Unlike the other types, a matching cascading field hides itself and gets
                        // no change listener.
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as CascadingSelectField).fieldId!!) != -1) {
                            (fieldsArray[j] as CascadingSelectField).hideField()
                        }
                    }
                    is CheckBoxesField -> {
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as CheckBoxesField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as CheckBoxesField).onValueChange { selectedItemsId ->
                                addMultiSelectDynamicRulesOnSetValueAction(selectedItemsId, i)
                            }
                        }
                    }
                    is RadioSelectField -> {
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as RadioSelectField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as RadioSelectField).onValueChange { selectedItemId ->
                                addSingleSelectDynamicRulesOnSetValue(selectedItemId, i)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: options A, B, C and selection B. A hides the group and clears required on A's
     * related fields, then B shows it and sets required on B's fields. C is never visited, so its
     * fields keep their earlier required state.
     */
    internal fun addSingleSelectDynamicRulesOnSetValue(selectedItemId: String, mainPosition: Int) {
        for (i in 0 until dynamicFormsRules[mainPosition].second.size) {
            for ((k, relatedOption) in dynamicFormsRules[mainPosition].second[i].second.withIndex()) {
                // If value is on checked position checker will show dynamicRulesField otherwise will hide it.
                if ((relatedOption as JSONObject).optString("optionId", "") == selectedItemId) {
                    showDynamicRulesField(dynamicFormsRules[mainPosition].second[i].first)
                    checkDynamicRulesFieldIfRequired(relatedOption.optJSONArray("relatedFields"), false)

                    // Only the option loop ends here; later groups of the same rule are still
                    // evaluated.
                    break
                } else {
                    hideSpecifiedDynamicRulesField(dynamicFormsRules[mainPosition].second[i].first)
                    checkDynamicRulesFieldIfRequired(relatedOption.optJSONArray("relatedFields"), true)
                }
            }
        }
    }

    /**
     * Each option is tested against every selected id, and the first match ends work on that
     * group. Example: options A, B and selection X, B. The pairs (A,X), (A,B) and (B,X) each hide
     * the group and clear required, then (B,B) shows it.
     */
    internal fun addMultiSelectDynamicRulesOnSetValueAction(selectedItemsId: ArrayList<String>, mainPosition: Int) {
        for (i in 0 until dynamicFormsRules[mainPosition].second.size) {
            if (selectedItemsId.size > 0) {
                labelOptions@ for ((k, relatedOption) in dynamicFormsRules[mainPosition].second[i].second.withIndex()) {
                    for (s in 0 until selectedItemsId.size) {
                        // If value is on checked position checker will show dynamicRulesField otherwise will hide it.
                        if ((relatedOption as JSONObject).optString("optionId", "") == selectedItemsId[s]) {
                            showDynamicRulesField(dynamicFormsRules[mainPosition].second[i].first)
                            checkDynamicRulesFieldIfRequired(relatedOption.optJSONArray("relatedFields"), false)

                            // Leaves both the option and the selection loops, so every group ends
                            // shown once any selected id matches one of its options.
                            break@labelOptions
                        } else {
                            hideSpecifiedDynamicRulesField(dynamicFormsRules[mainPosition].second[i].first)
                            checkDynamicRulesFieldIfRequired(relatedOption.optJSONArray("relatedFields"), true)
                        }
                    }
                }
            } else {
                // An empty selection hides the group but leaves required flags and
                // dynamicFormsRequiredFields as they were.
                hideSpecifiedDynamicRulesField(dynamicFormsRules[mainPosition].second[i].first)
            }
        }
    }

    /**
     * Only related entries with "isRequired" true change anything. Matching fields become required
     * when shown and optional when hidden. A null or empty array leaves every field untouched.
     */
    internal fun checkDynamicRulesFieldIfRequired(relatedFields: JSONArray?, isHidden: Boolean = false) {
        for (i in 0 until fieldsArray.size) {
            if (relatedFields != null && relatedFields.length() > 0) {
                for (j in 0 until relatedFields.length()) {
                    // getJSONObject throws JSONException if an entry is not an object; missing
                    // keys fall back to an empty id and false.
                    val relatedFieldId = relatedFields.getJSONObject(j).optString("fieldId", "")
                    val relatedFieldIsRequired = relatedFields.getJSONObject(j).optBoolean("isRequired", false)

                    when (fieldsArray[i]) {
                        is MultilineTextField -> {
                            // As with rule keys, matching is by containment: the field's id only
                            // has to occur inside the related id.
                            if (relatedFieldId.indexOf((fieldsArray[i] as MultilineTextField).fieldId) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as MultilineTextField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as MultilineTextField).floatingLabelText, isHidden)
                            }
                        }
                        is SingleSelectField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as SingleSelectField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as SingleSelectField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as SingleSelectField).floatingLabelText, isHidden)
                            }
                        }
                        is DateTimeField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as DateTimeField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as DateTimeField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as DateTimeField).floatingLabelText, isHidden)
                            }
                        }
                        is SingleUserPickerField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as SingleUserPickerField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as SingleUserPickerField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as SingleUserPickerField).floatingLabelText, isHidden)
                            }
                        }
                        is MultiUserPickerField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as MultiUserPickerField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as MultiUserPickerField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as MultiUserPickerField).floatingLabelText, isHidden)
                            }
                        }
                        is LabelField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as LabelField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as LabelField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as LabelField).floatingLabelText, isHidden)
                            }
                        }
                        is MultiSelectField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as MultiSelectField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as MultiSelectField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as MultiSelectField).floatingLabelText, isHidden)
                            }
                        }
                        is CascadingSelectField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as CascadingSelectField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as CascadingSelectField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as CascadingSelectField).floatingLabelText, isHidden)
                            }
                        }
                        is CheckBoxesField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as CheckBoxesField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as CheckBoxesField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as CheckBoxesField).floatingLabelText, isHidden)
                            }
                        }
                        is RadioSelectField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as RadioSelectField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as RadioSelectField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as RadioSelectField).floatingLabelText, isHidden)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps one entry per shown required field. Entries are Pairs compared on both id and label,
     * so removal finds an entry only if the label is the same one used when it was added.
     */
    private fun fillDynamicRequiredFieldsArray(relatedFieldId: String, relatedFieldName: String?,
                                               hideDynamicFieldRules: Boolean) {
        if (!hideDynamicFieldRules) {
            // Skipping duplicates means repeated show events never add a second copy, so a single
            // remove clears the field.
            if (dynamicFormsRequiredFields.indexOf(Pair(relatedFieldId, relatedFieldName)) == -1) {
                dynamicFormsRequiredFields.add(Pair(relatedFieldId, relatedFieldName))
            }
        } else {
            if (dynamicFormsRequiredFields.isNotEmpty()) {
                dynamicFormsRequiredFields.remove(Pair(relatedFieldId, relatedFieldName))
            }
        }
    }

    private fun getCloudInsightFields(data: JSONObject) {
        // Only an explicit true picks the multi-select picker; a missing configuration object or
        // key falls back to single select.
        if (data.optJSONObject("portalFieldConfiguration")?.optBoolean("isMulti", false) == true) {
            getCloudInsightMultiSelect(data)
        } else {
            getCloudInsightSingleSelect(data)
        }
    }

    /**
     * Builds a single user picker with no-op callbacks. If earlier fields exist, it then restores
     * their value before the field is shown.
     */
    private fun getCloudInsightSingleSelect(data: JSONObject) {
        val field = SingleUserPickerField(
                context = activity,
                rootView = rootView,
                floatingLabelText = getLabelText(data),
                onValueChange = { _, _, _, _ ->
                },
                fieldId = data.optString("fieldId", ""),
                onDeleteAction = {
                },
                required = data.optBoolean("required", false),
                userInfoModel = userInfoModel,
                description = data.optString("description", ""),
                showAllGcid = true,
                null, false, 0, null, null, true, true
        )

        if (fieldsDataArray.isNotEmpty()) {
            // The cast throws ClassCastException if the entry at fieldIndex is another field type.
            // A value equal to the text "null" counts as empty and is not restored.
            if ((fieldsDataArray[fieldIndex] as SingleUserPickerField).value != "null") {
                field.setValue(
                        (fieldsDataArray[fieldIndex] as SingleUserPickerField).selectedID,
                        (fieldsDataArray[fieldIndex] as SingleUserPickerField).value, (fieldsDataArray[fieldIndex] as SingleUserPickerField).userAvatar!!
                )
            }
        }

        // The field must be in fieldsArray for checkDynamicRulesFields to hook it to rules;
        // fieldsArray order follows the order fields are added to mainView.
        fieldsArray.add(field)
        mainView.addView(field.field)
    }

}

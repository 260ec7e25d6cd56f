package Utils

import Fields.CascadingSelectField
import Fields.CheckBoxesField
import Fields.DateTimeField
import Fields.LabelField
import Fields.MultiSelectField
import Fields.MultiUserPickerField
import Fields.MultilineTextField
import Fields.RadioSelectField
import Fields.ReadOnlyTextField
import Fields.SingleSelectField
import Fields.SingleUserPickerField
import java.util.ArrayList
import org.json.JSONObject

// Hides or shows dynamic-rule fields on a screen, matching each field's id
// against the related field ids.
class ScreenFields {
    /**
     * Holds field objects of mixed types. The methods below act only on the eleven field classes
     * they test for; any other element is passed over without error.
     */
    internal val fieldsArray = ArrayList<Any>()

    /**
     * Only the first element of each pair is read; the JSONObject lists are never looked at. Each
     * related string is checked against every field, so a field can be hidden once per matching
     * pair.
     */
    private fun hideDynamicRulesField(relatedItems: ArrayList<Pair<String, ArrayList<JSONObject>>>) {
        for (i in relatedItems.indices) {
            for (j in fieldsArray.indices) {
                // Matching is a substring test, not an equality test. A field counts as related if
                // its id appears anywhere in the first string of the pair, so an id "7" also
                // matches a related string "17,27".
                when (fieldsArray[j]) {
                    is  MultilineTextField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  MultilineTextField).fieldId) != -1) { (fieldsArray[j] as  MultilineTextField).hideField() } }
                    is  SingleSelectField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  SingleSelectField).fieldId!!) != -1) { (fieldsArray[j] as  SingleSelectField).hideField() } }
                    is  DateTimeField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  DateTimeField).fieldId!!) != -1) { (fieldsArray[j] as  DateTimeField).hideField() } }
                    is  SingleUserPickerField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  SingleUserPickerField).fieldId!!) != -1) { (fieldsArray[j] as  SingleUserPickerField).hideField() } }
                    is  MultiUserPickerField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  MultiUserPickerField).fieldId!!) != -1) { (fieldsArray[j] as  MultiUserPickerField).hideField() } }
                    is  LabelField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  LabelField).fieldId!!) != -1) { (fieldsArray[j] as  LabelField).hideField() } }
                    is  MultiSelectField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  MultiSelectField).fieldId!!) != -1) { (fieldsArray[j] as  MultiSelectField).hideField() } }
                    is  CascadingSelectField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  CascadingSelectField).fieldId!!) != -1) { (fieldsArray[j] as  CascadingSelectField).hideField() } }
                    is  CheckBoxesField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  CheckBoxesField).fieldId!!) != -1) { (fieldsArray[j] as  CheckBoxesField).hideField() } }
                    is  RadioSelectField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  RadioSelectField).fieldId!!) != -1) { (fieldsArray[j] as  RadioSelectField).hideField() } }
                    is  ReadOnlyTextField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  ReadOnlyTextField).fieldId) != -1) { (fieldsArray[j] as  ReadOnlyTextField).hideField() } }
                }
            }
        }
    }

    /**
     * Hides every field whose id occurs as a substring of relatedFieldsId, for example a field
     * with id "a1" when relatedFieldsId is "a1,b2". Fields that do not match keep their current
     * visibility.
     */
    internal fun hideSpecifiedDynamicRulesField(relatedFieldsId: String) {
        for (j in fieldsArray.indices) {
            // Every branch but MultilineTextField and ReadOnlyTextField asserts a non-null fieldId
            // with !!. A null id on those types throws NullPointerException and stops the loop,
            // leaving later fields untouched.
            when (fieldsArray[j]) {
                is  MultilineTextField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  MultilineTextField).fieldId) != -1) { (fieldsArray[j] as  MultilineTextField).hideField() } }
                is  SingleSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  SingleSelectField).fieldId!!) != -1) { (fieldsArray[j] as  SingleSelectField).hideField() } }
                is  DateTimeField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  DateTimeField).fieldId!!) != -1) { (fieldsArray[j] as  DateTimeField).hideField() } }
                is  SingleUserPickerField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  SingleUserPickerField).fieldId!!) != -1) { (fieldsArray[j] as  SingleUserPickerField).hideField() } }
                is  MultiUserPickerField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  MultiUserPickerField).fieldId!!) != -1) { (fieldsArray[j] as  MultiUserPickerField).hideField() } }
                is  LabelField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  LabelField).fieldId!!) != -1) { (fieldsArray[j] as  LabelField).hideField() } }
                is  MultiSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  MultiSelectField).fieldId!!) != -1) { (fieldsArray[j] as  MultiSelectField).hideField() } }
                is  CascadingSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  CascadingSelectField).fieldId!!) != -1) { (fieldsArray[j] as  CascadingSelectField).hideField() } }
                is  CheckBoxesField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  CheckBoxesField).fieldId!!) != -1) { (fieldsArray[j] as  CheckBoxesField).hideField() } }
                is  RadioSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  RadioSelectField).fieldId!!) != -1) { (fieldsArray[j] as  RadioSelectField).hideField() } }
                is  ReadOnlyTextField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  ReadOnlyTextField).fieldId) != -1) { (fieldsArray[j] as  ReadOnlyTextField).hideField() } }
            }
        }
    }

    /**
     * Mirror of hideSpecifiedDynamicRulesField, with the same substring rule and the same null-id
     * behaviour, but calling showField. Fields that do not match are left as they are, not hidden.
     */
    internal fun showDynamicRulesField(relatedFieldsId: String) {
        for (j in fieldsArray.indices) {
            // Branches must stay in step with the hide methods. A type added to only one side
            // could be hidden but never shown again, or the reverse.
            when (fieldsArray[j]) {
                is  MultilineTextField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  MultilineTextField).fieldId) != -1) { (fieldsArray[j] as  MultilineTextField).showField() } }
                is  SingleSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  SingleSelectField).fieldId!!) != -1) { (fieldsArray[j] as  SingleSelectField).showField() } }
                is  DateTimeField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  DateTimeField).fieldId!!) != -1) { (fieldsArray[j] as  DateTimeField).showField() } }
                is  SingleUserPickerField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  SingleUserPickerField).fieldId!!) != -1) { (fieldsArray[j] as  SingleUserPickerField).showField() } }
                is  MultiUserPickerField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  MultiUserPickerField).fieldId!!) != -1) { (fieldsArray[j] as  MultiUserPickerField).showField() } }
                is  LabelField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  LabelField).fieldId!!) != -1) { (fieldsArray[j] as  LabelField).showField() } }
                is  MultiSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  MultiSelectField).fieldId!!) != -1) { (fieldsArray[j] as  MultiSelectField).showField() } }
                is  CascadingSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  CascadingSelectField).fieldId!!) != -1) { (fieldsArray[j] as  CascadingSelectField).showField() } }
                is  CheckBoxesField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  CheckBoxesField).fieldId!!) != -1) { (fieldsArray[j] as  CheckBoxesField).showField() } }
                is  RadioSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  RadioSelectField).fieldId!!) != -1) { (fieldsArray[j] as  RadioSelectField).showField() } }
                is  ReadOnlyTextField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  ReadOnlyTextField).fieldId) != -1) { (fieldsArray[j] as  ReadOnlyTextField).showField() } }
            }
        }
    }

}

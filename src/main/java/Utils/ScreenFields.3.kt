package Utils

import Fields.AttachmentsField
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
import Models.DynamicFieldsConditionsModel

import android.app.Activity

/**
 * Holds the fields of one screen and the rules that show or hide them based on the state of other
 * fields.
 */
class ScreenFields {
    /**
     * Used only to reach the UI thread. When it is null, visibility updates are skipped without
     * error.
     */
    private var activity: Activity? = null
    /**
     * Elements of any type are accepted, but only the field classes with a branch in the when
     * blocks below take part in conditions or visibility changes. Other elements are ignored.
     */
    private val fieldsArray: ArrayList<Any> = ArrayList()
    /**
     * Each pair maps the fieldId of the field whose visibility is controlled to the conditions
     * evaluated for it. The same target id may appear in more than one pair; each pair is
     * processed in list order.
     */
    private val conditionsArrayList: ArrayList<Pair<String,ArrayList<DynamicFieldsConditionsModel>>> = ArrayList()

    // Evaluates a condition against the field it refers to; the attachments field is matched by the id "attachment".
    // Returns false when no matching field exists.
    private fun checkCloudDynamicFieldsConditions(dynamicFieldsConditionsModel: DynamicFieldsConditionsModel):Boolean{
        // Fields are scanned in list order and the first one with a matching id decides the
        // result. Later fields with the same id are never checked.
        for (i in fieldsArray.indices) {
            when(fieldsArray[i]){
                is MultilineTextField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as MultilineTextField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as MultilineTextField)
                    }
                }
                is SingleSelectField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as SingleSelectField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as SingleSelectField)
                    }
                }
                is DateTimeField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as DateTimeField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as DateTimeField)
                    }
                }
                is SingleUserPickerField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as SingleUserPickerField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as SingleUserPickerField)
                    }
                }
                is MultiUserPickerField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as MultiUserPickerField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as MultiUserPickerField)
                    }
                }
                is LabelField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as LabelField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as LabelField)
                    }
                }
                is MultiSelectField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as MultiSelectField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as MultiSelectField)
                    }
                }
                is CascadingSelectField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as CascadingSelectField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as CascadingSelectField)
                    }
                }
                is CheckBoxesField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as CheckBoxesField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as CheckBoxesField)
                    }
                }
                is RadioSelectField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as RadioSelectField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as RadioSelectField)
                    }
                }
                is ReadOnlyTextField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as ReadOnlyTextField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as ReadOnlyTextField)
                    }
                }
                is AttachmentsField -> {
                    // Any AttachmentsField answers a condition on "attachment" whatever its own
                    // fieldId. With several attachments fields, the first one in the list is the
                    // one evaluated.
                    if(dynamicFieldsConditionsModel.fieldId == "attachment"){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem, fieldsArray[i] as AttachmentsField)
                    }
                }
                else -> {

                }
            }
        }
        return false
    }

    /**
     * Applies visibility rules for each (target field id, conditions) pair. For every condition
     * and every field matching the target, it queues a UI-thread block that shows the field when
     * the condition holds and hides it otherwise. A condition whose subject field is missing
     * evaluates to false, so the target is hidden.
     */
    fun checkCloudDynamicFieldsConditionsToShowFields(){
        // Read once so that every block in this pass uses the same Activity. When it is null,
        // nothing is queued and no field changes visibility.
        val currentActivity = activity
        for (i in conditionsArrayList.indices) {
            for (j in conditionsArrayList[i].second.indices) {
                // Every field whose fieldId matches the target is toggled, so duplicate ids all
                // receive the same result. ReadOnlyTextField has no branch here: it can be the
                // subject of a condition, but this method does not change its visibility.
                for (k in fieldsArray.indices) {
                    when(fieldsArray[k]){
                        is MultilineTextField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as MultilineTextField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    // Each posted block evaluates its condition when it runs on
                                    // the UI thread, not when it is queued. Blocks run in loop
                                    // order, so the last condition in a target's list sets the
                                    // final show or hide state. Earlier results are overwritten
                                    // rather than combined. The blocks also read
                                    // conditionsArrayList and fieldsArray by index, so neither
                                    // list may change until they have run.
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as MultilineTextField).showField()
                                    } else {
                                        (fieldsArray[k] as MultilineTextField).hideField()
                                    }
                                }
                            }
                        }
                        is SingleSelectField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as SingleSelectField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as SingleSelectField).showField()
                                    } else {
                                        (fieldsArray[k] as SingleSelectField).hideField()
                                    }
                                }
                            }
                        }
                        is DateTimeField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as DateTimeField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as DateTimeField).showField()
                                    } else {
                                        (fieldsArray[k] as DateTimeField).hideField()
                                    }
                                }
                            }
                        }
                        is SingleUserPickerField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as SingleUserPickerField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as SingleUserPickerField).showField()
                                    } else {
                                        (fieldsArray[k] as SingleUserPickerField).hideField()
                                    }
                                }
                            }
                        }
                        is MultiUserPickerField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as MultiUserPickerField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as MultiUserPickerField).showField()
                                    } else {
                                        (fieldsArray[k] as MultiUserPickerField).hideField()
                                    }
                                }
                            }
                        }
                        is LabelField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as LabelField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as LabelField).showField()
                                    } else {
                                        (fieldsArray[k] as LabelField).hideField()
                                    }
                                }
                            }
                        }
                        is MultiSelectField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as MultiSelectField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as MultiSelectField).showField()
                                    } else {
                                        (fieldsArray[k] as MultiSelectField).hideField()
                                    }
                                }
                            }
                        }
                        is CascadingSelectField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as CascadingSelectField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as CascadingSelectField).showField()
                                    } else {
                                        (fieldsArray[k] as CascadingSelectField).hideField()
                                    }
                                }
                            }
                        }
                        is CheckBoxesField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as CheckBoxesField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as CheckBoxesField).showField()
                                    } else {
                                        (fieldsArray[k] as CheckBoxesField).hideField()
                                    }
                                }
                            }
                        }
                        is RadioSelectField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as RadioSelectField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as RadioSelectField).showField()
                                    } else {
                                        (fieldsArray[k] as RadioSelectField).hideField()
                                    }
                                }
                            }
                        }
                        is AttachmentsField -> {
                            // Every AttachmentsField in the list is shown or hidden when the
                            // target id is "attachment". Its own fieldId is never compared.
                            if(conditionsArrayList[i].first == "attachment") {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as AttachmentsField).showField()
                                    } else {
                                        (fieldsArray[k] as AttachmentsField).hideField()
                                    }
                                }
                            }
                        }
                        else -> {

                        }
                    }
                }
            }

        }
    }
}

/*
 * Reset callback for a multi picker. Every user picker on the screen whose parentFieldId equals
 * this picker's fieldCustomId is reset. Matching fields are first gathered from
 * screenFields.fieldsArray and then reset in a second pass.
 */
package Utils

import Fields.MultiUserPickerField
import Fields.SingleUserPickerField
import kotlin.jvm.internal.Ref

class InsightMultipleSelectReset(
    private val screenFields: ScreenFields,
    private val field: Ref.ObjectRef<out MultiUserPickerField?>,
): (ArrayList<String>) -> Unit {
    override fun invoke(selectedID: ArrayList<String>) {
        val fieldList = ArrayList<Any>()

        // fieldsArray must be set before invocation, or the !! throws.
        for (index in screenFields.fieldsArray!!.indices) {
            // The explicit null check stops a parentless field from matching when fieldCustomId is
            // itself null.
            if (screenFields.fieldsArray!![index] is SingleUserPickerField &&
                (screenFields.fieldsArray!![index] as SingleUserPickerField).parentFieldId != null &&
                (screenFields.fieldsArray!![index] as SingleUserPickerField).parentFieldId == field.element!!.fieldCustomId
            ) {
                fieldList.add(screenFields.fieldsArray!![index] as SingleUserPickerField)
            } else if (screenFields.fieldsArray!![index] is MultiUserPickerField &&
                (screenFields.fieldsArray!![index] as MultiUserPickerField).parentFieldId != null &&
                (screenFields.fieldsArray!![index] as MultiUserPickerField).parentFieldId == field.element!!.fieldCustomId
            ) {
                fieldList.add(screenFields.fieldsArray!![index] as MultiUserPickerField)
            }
        }

        // Only fields whose parent is this picker are reset by this loop.
        for (i in fieldList) {
            when (i) {
                is SingleUserPickerField -> {
                    i.resetField()
                }
                is MultiUserPickerField -> {
                    i.resetField()
                }
            }
        }
    }
}

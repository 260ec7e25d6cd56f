/*
 * Reset callback for a single picker. It collects every user picker in screenFields.fieldsArray
 * whose parentFieldId matches this picker's fieldCustomId. It then resets each collected field, so
 * dependents of this picker are cleared.
 */
package Utils

import Fields.MultiUserPickerField
import Fields.SingleUserPickerField
import kotlin.jvm.internal.Ref

class InsightSingleSelectReset(
    private val screenFields: ScreenFields,
    private val field: Ref.ObjectRef<SingleUserPickerField?>,
): (String) -> Unit {
    /**
     * This secondary constructor wraps a picker the caller already holds in a fresh ObjectRef.
     */
    constructor(screenFields: ScreenFields, field: SingleUserPickerField) :
            this(screenFields, Ref.ObjectRef<SingleUserPickerField?>().apply { element = field })

    override fun invoke(s: String) {
        val fieldList = ArrayList<Any>()
        for (index in screenFields.fieldsArray!!.indices) {
            // The parentFieldId null check stops parentless fields from matching when
            // fieldCustomId is also null.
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

        // Resetting starts only after collection finishes, so fieldsArray is not scanned while
        // fields are being reset.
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

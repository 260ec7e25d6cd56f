package Utils

import Fields.SingleUserPickerField

/**
 * whenFound action for a "required" validation in the cloud dynamic-form rules: marks this
 * user-picker field required.
 */
class requiredUserPickerAction(private val field: SingleUserPickerField) : () -> Unit {
    override fun invoke() {
        // This only sets required, and nothing here clears it once it is set.
        field.setRequired(true)
    }
}

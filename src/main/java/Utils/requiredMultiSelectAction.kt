package Utils

import Fields.MultiSelectField

/**
 * whenFound action for a "required" validation in the cloud dynamic-form rules: marks this
 * multi-select field required.
 */
class requiredMultiSelectAction(private val field: MultiSelectField) : () -> Unit {
    override fun invoke() {
        // This only sets required, and nothing here clears it once it is set.
        field.setRequired(true)
    }
}

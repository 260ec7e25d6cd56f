package Utils

import Fields.CascadingSelectField

/**
 * whenFound action for a "required" validation in the cloud dynamic-form rules: marks this
 * cascading-select field required.
 */
class requiredCascadeAction(private val field: CascadingSelectField) : () -> Unit {
    override fun invoke() {
        // This only sets required, and nothing here clears it once it is set.
        field.setRequired(true)
    }
}

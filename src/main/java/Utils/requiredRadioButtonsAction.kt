package Utils

import Fields.RadioSelectField

/**
 * whenFound action for a "required" validation in the cloud dynamic-form rules: marks this
 * radio-button field required.
 */
class requiredRadioButtonsAction(private val field: RadioSelectField) : () -> Unit {
    override fun invoke() {
        // This only sets required, and nothing here clears it once it is set.
        field.setRequired(true)
    }
}

package Utils

/**
 * Value-change listener of a cloud dynamic-form cascading-select field: any change clears mainView and
 * redraws every field, so the conditions are evaluated again against the new value.
 */
class cascadeValueChangeAction(private val screenFields: ScreenFields) : () -> Unit {
    override fun invoke() {
        // Views are removed first, because drawing without this would stack a second copy of every
        // field.
        screenFields.mainView.removeAllViews()
        screenFields.drawFieldsHandler(screenFields.rootView, screenFields.conditionsArrayList)
    }
}

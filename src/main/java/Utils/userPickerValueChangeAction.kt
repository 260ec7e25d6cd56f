package Utils

/**
 * Value-change listener of a cloud dynamic-form user-picker field: any change clears mainView and
 * redraws every field, so the conditions are evaluated again against the new value.
 */
class userPickerValueChangeAction(private val screenFields: ScreenFields) : (String) -> Unit {
    override fun invoke(selectedId: String) {
        // Clearing first keeps the redraw from adding fields beside the old ones. selectedId is
        // not read.
        screenFields.mainView.removeAllViews()
        screenFields.drawFieldsHandler(screenFields.rootView, screenFields.conditionsArrayList)
    }
}

package Utils

/**
 * Value-change listener of a cloud dynamic-form radio-button field: any change clears mainView and
 * redraws every field, so the conditions are evaluated again against the new value.
 */
class radioButtonsValueChangeAction(private val screenFields: ScreenFields) : (Int?) -> Unit {
    override fun invoke(selectedId: Int?) {
        // A null selectedId redraws as well; the value itself is not read.
        screenFields.mainView.removeAllViews()
        screenFields.drawFieldsHandler(screenFields.rootView, screenFields.conditionsArrayList)
    }
}

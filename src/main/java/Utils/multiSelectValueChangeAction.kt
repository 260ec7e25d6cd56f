package Utils

/**
 * Value-change listener of a cloud dynamic-form multi-select field: any change clears mainView and
 * redraws every field, so the conditions are evaluated again against the new value.
 */
class multiSelectValueChangeAction(private val screenFields: ScreenFields) : (ArrayList<String>) -> Unit {
    override fun invoke(selectedIds: ArrayList<String>) {
        // selectedIds is not read. Every change triggers the full redraw, even one back to the
        // same ids.
        screenFields.mainView.removeAllViews()
        screenFields.drawFieldsHandler(screenFields.rootView, screenFields.conditionsArrayList)
    }
}

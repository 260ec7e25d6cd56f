package Utils

/**
 * Click handler for a multiple-select insight field; it only forwards to screenFields.onClick().
 */
class InsightMultipleSelectClick(private val screenFields: ScreenFields): () -> Unit {
    override fun invoke() {
        screenFields.onClick()
    }
}

/*
 * Forwards each call, made as a no-argument callback, to screenFields.onClick.
 */
package Utils

class InsightSingleSelectClick(private val screenFields: ScreenFields): ()-> Unit {
    override fun invoke() {
        screenFields.onClick()
    }
}

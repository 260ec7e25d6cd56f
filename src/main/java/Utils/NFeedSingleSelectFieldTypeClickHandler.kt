/*
 * Serves as a click callback whose only action is calling ScreenFields.onClick.
 */
package Utils

internal class NFeedSingleSelectFieldTypeClickHandler(private val screenFields: ScreenFields) : () -> Unit {
    override fun invoke() {
        screenFields.onClick()
    }
}

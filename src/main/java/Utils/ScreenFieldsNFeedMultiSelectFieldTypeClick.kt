/*
 * Click handler that only runs the shared screenFields.onClick callback.
 */
package Utils

class ScreenFieldsNFeedMultiSelectFieldTypeClick (
    private val screenFields: ScreenFields
): () -> Unit{
    override fun invoke() {
        screenFields.onClick.invoke();
    }
}

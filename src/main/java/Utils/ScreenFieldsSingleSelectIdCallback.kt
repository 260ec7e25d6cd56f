/*
 * Applies a single-select field's dynamic rules for the chosen string id at the bound index.
 */
package Utils

internal class ScreenFieldsSingleSelectIdCallback(private val screenFields: ScreenFields,
                                                  private val index: Int) :
    (String) -> Unit {
    override fun invoke(selectedItemId: String) =
        screenFields.addSingleSelectDynamicRulesOnSetValue(selectedItemId, index)
}

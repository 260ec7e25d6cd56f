/*
 * Converts an integer selection to its decimal string, for example 42 to "42", before applying
 * single-select dynamic rules.
 */
package Utils

internal class ScreenFieldsSingleSelectValueCallback(private val screenFields: ScreenFields,
                                                     private val index: Int) :
    (Int) -> Unit {
    override fun invoke(selectedItemId: Int) =
        screenFields.addSingleSelectDynamicRulesOnSetValue(selectedItemId.toString(), index)
}

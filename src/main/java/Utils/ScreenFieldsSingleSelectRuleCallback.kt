/*
 * Applies a single-select field's dynamic rules using only the selected id, while ignoring the
 * text and the integer argument.
 */
package Utils

internal class ScreenFieldsSingleSelectRuleCallback(private val screenFields: ScreenFields,
                                                    private val index: Int) :
    (CharSequence, String, Int) -> Unit {
    override fun invoke(_p1: CharSequence, selectedItemId: String, _p3: Int) =
        screenFields.addSingleSelectDynamicRulesOnSetValue(selectedItemId, index)
}

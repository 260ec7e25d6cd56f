/*
 * Forwards the selected string ids unchanged, together with the field index fixed at construction,
 * to the multi-select dynamic rule handler.
 */
package Utils

internal class ScreenFieldsMultiSelectRuleCallback4(private val screenFields: ScreenFields,
                                                    private val index: Int) :
    (ArrayList<String>) -> Unit {
    override fun invoke(selectedItemsId: ArrayList<String>) =
        screenFields.addMultiSelectDynamicRulesOnSetValueAction(selectedItemsId, index)
}

/*
 * Converts integer ids picked in a multi-select to strings and applies that field's dynamic rules.
 */
package Utils

internal class ScreenFieldsMultiSelectIdsAsStringsCallback(private val screenFields: ScreenFields,
                                                           private val index: Int) :
    (ArrayList<Int>) -> Unit {
    override fun invoke(selectedItemsId: ArrayList<Int>) =
        screenFields.addMultiSelectDynamicRulesOnSetValueAction((ArrayList(selectedItemsId.indices.map {
            selectedItemsId[it].toString()
        })), index)
}

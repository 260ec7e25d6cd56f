/*
 * Shows or hides rule-driven fields when a date value changes, by matching the new value against
 * each rule option's optionName.
 */
package Utils

import java.util.Date
import org.json.JSONObject

internal class ScreenFieldsDynamicDateCallback(private val screenFields: ScreenFields,
                                               private val index: Int) :
    (String, Date?) -> Unit {
    override fun invoke(dateValue: String, _p2: Date?) {
        (screenFields.dynamicFormsRules[index] as Pair<*, *>).second.let {
            for (item in it as ArrayList<*>) {
                // Built fresh for each item, so matches from one item never affect another.
                val matchingOptions = ArrayList<JSONObject>()
                for (option in (item as Pair<*, *>).second as ArrayList<*>) {
                    option as JSONObject
                    if (option.optString("optionName", "") == dateValue) {
                        matchingOptions.add(option)
                    } else {
                        // true clears the required mark for fields of options that do not match.
                        screenFields.checkDynamicRulesFieldIfRequired(
                            option.optJSONArray("relatedFields"), true)
                    }
                }
                // Example: for options A and B with dateValue B, A's fields lose their required
                // mark in the loop, then the item is shown and B's fields are marked required.
                if (matchingOptions.isNotEmpty()) {
                    screenFields.showDynamicRulesField(item.first as String)
                    for (option in matchingOptions) {
                        // false marks the related fields as required once shown.
                        screenFields.checkDynamicRulesFieldIfRequired(
                            option.optJSONArray("relatedFields"), false)
                    }
                } else {
                    // No option matched, so the item's field is hidden; all its options were
                    // already cleared in the loop above.
                    screenFields.hideSpecifiedDynamicRulesField(item.first as String)
                }
            }
        }
    }
}

package Utils

import java.util.Date
import org.json.JSONObject

/**
 * Shows or hides rule-driven fields by matching the picked date string against option names.
 */
internal class ScreenFieldsDynamicDateCallback(private val screenFields: ScreenFields,
                                               private val index: Int) :
    (String, Date?) -> Unit {
    override fun invoke(dateValue: String, _p2: Date?) {
        (screenFields.dynamicFormsRules[index] as Pair<*, *>).second.let {
            for (item in it as ArrayList<*>) {
                for (option in (item as Pair<*, *>).second as ArrayList<*>) {
                    option as JSONObject
                    // An option with no name matches only an empty date string.
                    if (option.optString("optionName", "") == dateValue) {
                        screenFields.showDynamicRulesField(item.first as String)
                        // false marks the related fields as required once shown; true in the else
                        // branch clears that for fields being hidden.
                        screenFields.checkDynamicRulesFieldIfRequired(
                            option.optJSONArray("relatedFields"), false)
                    } else {
                        screenFields.hideSpecifiedDynamicRulesField(item.first as String)
                        screenFields.checkDynamicRulesFieldIfRequired(
                            option.optJSONArray("relatedFields"), true)
                    }
                }
            }
        }
    }
}

package Models

import org.json.JSONArray
import org.json.JSONObject

/**
 * One dynamic-forms condition: fieldId is the field whose value is checked, and conditionItem the
 * whole condition object (checkFunction, expectedValue, ...).
 */
class DynamicFieldsConditionsModel(
        val fieldId: String?,
        val dynamicConditions: ArrayList<String>,
        val expectedValue: JSONArray?,
        val conditionItem: JSONObject?
)

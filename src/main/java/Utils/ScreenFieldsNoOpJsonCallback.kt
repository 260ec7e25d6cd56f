/*
 * A single shared instance that accepts a JSON object and validation list and does nothing with
 * either.
 */
package Utils

import Models.DynamicFieldsValidationsModel
import org.json.JSONObject

internal object ScreenFieldsNoOpJsonCallback :
    (JSONObject, ArrayList<DynamicFieldsValidationsModel>) -> Unit {
    override fun invoke(
        _p1: JSONObject,
        _p2: ArrayList<DynamicFieldsValidationsModel>,
    ) = Unit
}

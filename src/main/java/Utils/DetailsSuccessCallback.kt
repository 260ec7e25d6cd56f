/*
 * Passes a promise's success value to onDetailsSuccess as the third argument, next to the stored
 * data and insight object. Each cast throws if the type does not match.
 */
package Utils

import org.json.JSONArray
import org.json.JSONObject

class DetailsSuccessCallback(private val onDetailsSuccess: (JSONObject, JSONArray?, JSONObject?) -> Unit,
                             private val data: Any, private val insightObject: Any?): (Any) -> Unit{

    override fun invoke(it:Any) {
        onDetailsSuccess.invoke(data as JSONObject, insightObject as JSONArray?, it as JSONObject?)
    }
}

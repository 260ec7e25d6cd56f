/*
 * Ignores the failed response and still calls onDetailsSuccess with the stored data cast to
 * JSONObject and both optional arguments null.
 */
package Utils

import com.github.kittinunf.fuel.core.Response
import org.json.JSONArray
import org.json.JSONObject

class DetailsFailureCallback(private val onDetailsSuccess: (JSONObject, JSONArray?, JSONObject?) -> Unit, private val data: Any): (Response) -> Unit{
    override fun invoke(p1: Response) {
        onDetailsSuccess.invoke(data as JSONObject, null, null)
    }
}

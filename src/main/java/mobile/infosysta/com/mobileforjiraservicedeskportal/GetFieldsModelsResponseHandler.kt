package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.UtilsClass
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result
import nl.komponents.kovenant.Deferred
import org.json.JSONObject

/**
 * Response handler of the create-screen models request: resolves with the JSON object, or rejects
 * with the FuelError, or with the parse exception when the body is not a JSON object. The posted
 * body goes into the log either way.
 */
class GetFieldsModelsResponseHandler(
    private val deferred: Deferred<JSONObject, Exception>,
    private val fragment: CreateScreenFragment,
    private val url: String,
    private val data: String
) : (Request, Response, Result<FuelJson, FuelError>) -> Unit {

    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        // A Fuel Result holds either a value or an error, so json is set whenever e is null.
        val (json, e) = result
        if (e != null) {
            UtilsClass.writeLogs(fragment.activity, url, "CreateScreenFragment", response, true, data)
            deferred.reject(e)
            return
        }
        val fieldsData = try {
            // obj() throws when the body is a JSON array or not JSON; that exception is both
            // logged and passed to the rejection.
            json!!.obj()
        } catch (ex: Exception) {
            UtilsClass.writeLogs(fragment.activity, url, "CreateScreenFragment", response, false, data, ex)
            deferred.reject(ex)
            return
        }
        UtilsClass.writeLogs(fragment.activity, url, "CreateScreenFragment", response, false, data)
        deferred.resolve(fieldsData)
    }
}

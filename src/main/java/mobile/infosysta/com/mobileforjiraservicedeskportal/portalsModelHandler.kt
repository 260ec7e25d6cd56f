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
 * Response handler of the portal screen's models request (user, portals, announcement, branding)
 * and of the Refined Theme site request (a 404 there makes the screen fall back to the portal list).
 * Resolves with the JSON object, or rejects with the FuelError, or with the parse exception when
 * the body is not a JSON object.
 */
class portalsModelHandler(
    private val deferred: Deferred<JSONObject, Exception>,
    private val fragment: PortalsFragment,
    private val url: String
) : (Request, Response, Result<FuelJson, FuelError>) -> Unit {

    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        val (json, e) = result
        if (e != null) {
            // A FuelError is rejected as it is, so a caller can still tell a 404 apart from other
            // failures.
            UtilsClass.writeLogs(fragment.activity, url, "PortalsFragment", response, true)
            deferred.reject(e)
            return
        }
        val data = try {
            // json is set whenever no error came. obj() throws when the body is an array or not
            // JSON, and that exception is both logged and rejected.
            json!!.obj()
        } catch (ex: Exception) {
            UtilsClass.writeLogs(fragment.activity, url, "PortalsFragment", response, false, null, ex)
            deferred.reject(ex)
            return
        }
        UtilsClass.writeLogs(fragment.activity, url, "PortalsFragment", response)
        deferred.resolve(data)
    }
}

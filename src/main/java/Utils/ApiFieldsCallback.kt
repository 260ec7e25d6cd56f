/*
 * Connects a Fuel JSON response callback to a Kovenant deferred. A successful result resolves the
 * deferred with the body parsed as a JSON object and logs through UtilsClass.writeLogs straight
 * away. A FuelError rejects the deferred with that error and logs later through doAsync.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result
import nl.komponents.kovenant.Deferred
import org.jetbrains.anko.doAsync
import org.json.JSONObject

class ApiFieldsCallback(private val deferred: Deferred<JSONObject, Exception>, private val activity: FragmentActivity?, private val url: String, private val fileName: String, private val utilsClass: UtilsClass): (Request, Response, Result<FuelJson, FuelError>) -> Unit{

    override fun invoke(p1: Request, response: Response, result: Result<FuelJson, FuelError>) {
        try {
            val (json, e) = result
            if (e == null) {
                // Throws if the body is not a JSON object; the catch below then rejects and logs.
                deferred.resolve(json!!.obj())
                UtilsClass.writeLogs(
                        activity!!,
                        url, fileName,
                        response)

            } else {
                deferred.reject(e)
                utilsClass.doAsync(task = ApiFieldsSuccessLog(activity,
                        url,
                        fileName,
                        response))
            }
        }catch (e:Exception) {
            // If writeLogs throws after resolve has already run, the deferred is settled, and this
            // check keeps that result instead of rejecting it a second time.
            if (!deferred.promise.isDone()) {
                deferred.reject(e)
            }
            // Error logging needs an activity, so when activity is null the exception only reaches
            // the deferred and nothing is logged.
            if (activity != null) {
                utilsClass.doAsync(task = ApiFieldsErrorLog(activity,
                        url,
                        fileName,
                        response,
                        e))
            }
        }
    }
}

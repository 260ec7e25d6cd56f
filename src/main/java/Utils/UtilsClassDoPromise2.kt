/*
 * Fuel JSON response handler that also offers "content" and "byteArray" shapes. On success it
 * resolves the deferred in the requested form and writes logs on the calling thread. On failure it
 * rejects with the error's Response and logs in the background through doAsync.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result
import java.net.URL
import nl.komponents.kovenant.Deferred
import org.jetbrains.anko.doAsync
import org.json.JSONObject

internal class UtilsClassDoPromise2(private val responseType: String, private val deferred: Deferred<Any, Response>, private val activityFragment: FragmentActivity, private val url: String, private val fileName: String, private val utilsClass: UtilsClass) : Function3<Request, Response, Result<FuelJson, FuelError>, Unit> {
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        try {
            val (res, err) = result

            if (err == null) {

                // For "byteArray" the FuelJson object itself is resolved, not bytes taken from it;
                // an unmatched type resolves nothing.
                when (responseType) {
                    "array" -> deferred.resolve(res!!.array())

                    "obj" -> deferred.resolve(res!!.obj())

                    "content" -> deferred.resolve(res!!.content)

                    "none" -> deferred.resolve(JSONObject())

                    "byteArray" -> deferred.resolve(res!!)
                }
                UtilsClass.writeLogs(activityFragment, url, fileName, response)
            } else {
                deferred.reject(err.response)
                utilsClass.doAsync {
                    UtilsClass.writeLogs(activityFragment, url, fileName, response, true)
                }
            }
        } catch (e: Exception) {
            // Any exception in the block, such as res!! meeting a null body, rejects the deferred
            // with a new error Response built from url rather than with the received response.
            deferred.reject(Response.error(URL(url)))
            utilsClass.doAsync {
                UtilsClass.writeLogs(activityFragment, url, fileName, response, false, e)
            }
        }
    }
}

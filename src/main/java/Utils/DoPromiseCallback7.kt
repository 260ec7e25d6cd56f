/*
 * Turns a Fuel JSON callback into a settled Kovenant deferred. For login calls it first stores
 * cookies from the response. A null error resolves the deferred with content, obj(), array() or a
 * new JSONObject according to responseType, and then logs synchronously. An error or a thrown
 * exception rejects it instead, and the logging is deferred to DoPromiseCallback7Reject or
 * DoPromiseCallback7Exception on a background thread.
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

internal class DoPromiseCallback7(private val isLogin: Boolean, private val utilsClass: UtilsClass, private val activityFragment: FragmentActivity, private val responseType: String, private val deferred: Deferred<Any, Response>, private val url: String, private val fileName: String, private val dataArray: java.util.ArrayList<Pair<String, Any?>>, private val dataBodyString: String) : (Request, Response, Result<FuelJson, FuelError>) -> Unit {

    override fun invoke(request : Request, response : Response, result: Result<FuelJson, FuelError>) {
        try {
            // Destructuring the Result yields the value and the FuelError; exactly one of them is
            // non-null.
            val (json, e: FuelError?) = result
            when (e) {
                null -> {
                    if (isLogin) {
                        // The cookies are stored before resolving, so that any follow-up request
                        // chained on the promise can rely on them.
                        utilsClass.setCookies(activityFragment, response)
                    }
                    when (responseType) {
                        "string" -> {
                            deferred.resolve(json!!.content)
                        }
                        "obj" -> {
                            deferred.resolve(json!!.obj())
                        }
                        "none" -> {
                            deferred.resolve(JSONObject())
                        }
                        "array" -> {
                            deferred.resolve(json!!.array())
                        }
                    }
                    // An exception here arrives after resolve, so the isDone guard below skips the
                    // rejection and only the exception gets logged.
                    UtilsClass.writeLogs(activityFragment, url, fileName, response)
                }
                else -> {
                    deferred.reject(e.response)
                    utilsClass.doAsync(task = DoPromiseCallback7Reject(activityFragment, url, fileName, response, dataArray, dataBodyString))
                }
            }
        }catch (e : Exception){
            // A caught exception rejects a still-pending deferred and is logged asynchronously.
            if (!deferred.promise.isDone()) {
                // This rejects only when the deferred is still pending, for example when json!!
                // failed on a null value.
                deferred.reject(response)
            }
            utilsClass.doAsync(task = DoPromiseCallback7Exception(activityFragment, url, fileName, response, dataArray, e, dataBodyString))
        }
    }

}

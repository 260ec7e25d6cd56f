/*
 * Handles a Fuel JSON response by settling a Kovenant deferred, and stores the response's cookies
 * first when isLogin is set. On success, responseType decides whether the deferred gets the body
 * text, a JSONObject, a JSONArray or an empty JSONObject, and the log is then written on the
 * calling thread. On a FuelError, or if any step throws, the deferred is rejected. The log is then
 * handed to a background task that carries dataArray or dataBodyString.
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

internal class DoPromiseCallback6(private val isLogin: Boolean, private val utilsClass: UtilsClass, private val activityFragment: FragmentActivity, private val responseType: String, private val deferred: Deferred<Any, Response>, private val url: String, private val fileName: String, private val dataArray: java.util.ArrayList<Pair<String, Any?>>, private val dataBodyString: String) : (Request, Response, Result<FuelJson, FuelError>) -> Unit {

    override fun invoke(request : Request, response : Response, result: Result<FuelJson, FuelError>) {
        try {
            // Fuel's Result destructures into a value and an error, and one of them is null; a
            // null error selects the success branch.
            val (json, e: FuelError?) = result
            when (e) {
                null -> {
                    if (isLogin) {
                        // Cookies are saved before resolve runs, so they are stored by the time
                        // the promise settles; only login requests do this.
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
                    // If this synchronous log throws after resolve, the catch sees a deferred that
                    // is already done and only schedules the exception log.
                    UtilsClass.writeLogs(activityFragment, url, fileName, response)
                }
                else -> {
                    deferred.reject(e.response)
                    utilsClass.doAsync(task = DoPromiseCallback6Reject(activityFragment, url, fileName, response, dataArray, dataBodyString))
                }
            }
        }catch (e : Exception){
            // Exceptions such as json!! on a null body are logged in the background,
            // and an unsettled deferred is rejected with the response.
            if (!deferred.promise.isDone()) {
                // Checking isDone keeps a deferred that is already resolved or rejected from being
                // settled a second time.
                deferred.reject(response)
            }
            utilsClass.doAsync(task = DoPromiseCallback6Exception(activityFragment, url, fileName, response, dataArray, e, dataBodyString))
        }
    }

}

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

/**
 * Fuel JSON response handler that settles a Kovenant deferred; responseType picks whether the
 * caller gets the body text, a JSONObject, a JSONArray or an empty object.
 */
internal class DoPromiseCallback5(private val responseType: String, private val deferred: Deferred<Any, Response>, private val activityFragment: FragmentActivity, private val url: String, private val fileName: String, private val utilsClass: UtilsClass) : (Request, Response, Result<FuelJson, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        try {
            val (json, e) = result
            // A null error means the request succeeded and json holds the body.
            when (e) {
                null -> {
                    // Any responseType other than these four leaves the deferred unsettled, so the
                    // caller's promise never completes.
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
                    // Success is logged on the callback's own thread with no request data.
                    UtilsClass.writeLogs(activityFragment, url, fileName, response)
                }
                else -> {
                    // The deferred is rejected with the error's Response, so callers see status
                    // and body instead of the FuelError.
                    deferred.reject(e.response)
                    utilsClass.doAsync {
                        UtilsClass.writeLogs(activityFragment, url, fileName, response, true, request.parameters)
                    }
                }
            }
        }catch (e : Exception){
            // An exception thrown above, such as json!! on a null body, is logged in the
            // background and not rethrown; a deferred not yet settled is rejected with the response.
            if (!deferred.promise.isDone()) {
                deferred.reject(response)
            }
            utilsClass.doAsync(task = DoPromiseCallback5Exception(activityFragment, url, fileName, response, request, e))
        }
    }


}

/*
 * Settles a Kovenant deferred from a Fuel JSON response and logs the call, using the request data
 * it was built with rather than reading it from the Request. On success the body is converted
 * according to responseType and resolved, then the response is logged on the calling thread. A
 * FuelError rejects the deferred with the error's response and logs in the background. Any
 * exception rejects with the callback's response if the deferred is still pending, and logs the
 * exception in the background.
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

class DoPromiseResultHandler : (Request, Response, Result<FuelJson, FuelError>) -> Unit {

    /**
     * Expected to be "string", "obj", "array" or "none"; other values settle nothing on success.
     */
    private val responseType: String
    private val deferred: Deferred<Any, Response>
    private val activityFragment: FragmentActivity
    private val url: String
    private val fileName: String
    private val utilsClass: UtilsClass
    /**
     * Logged whenever it holds at least one pair; an empty list makes dataBodyString the logged
     * data instead.
     */
    private val dataArray: ArrayList<Pair<String, Any>>
    private val dataBodyString: String

    constructor(responseType: String,
                deferred: Deferred<Any, Response>,
                activityFragment: FragmentActivity,
                url: String,
                fileName: String,
                utilsClass: UtilsClass,
                dataArray: ArrayList<Pair<String, Any>>,
                dataBodyString: String
    ) {
        this.responseType = responseType
        this.deferred = deferred
        this.activityFragment = activityFragment
        this.url = url
        this.fileName = fileName
        this.utilsClass = utilsClass
        this.dataArray = dataArray
        this.dataBodyString = dataBodyString
    }


    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        try {
            val (jsonResp, errorResp) = result
            if (errorResp == null) {
                when (responseType) {
                    "string" -> {
                        // "string" resolves the body text of the FuelJson.
                        val res = jsonResp!!.content
                        deferred.resolve(res)
                    }

                    "obj" -> {
                        val obj = jsonResp?.obj()
                        // obj() throws if the body is not a JSON object; that exception is caught
                        // below and the deferred is rejected.
                        deferred.resolve(obj!!)
                    }
                    "none" -> {
                        val res11 = JSONObject()
                        // "none" resolves an empty JSONObject and ignores the body.
                        deferred.resolve(res11)
                    }
                    "array" -> {
                        val obj = jsonResp?.array()
                        deferred.resolve(obj!!)
                    }

                }

                UtilsClass.writeLogs(activityFragment, url, fileName, response)

            } else {
                // The rejection value is the Response inside the FuelError, not the callback's
                // response.
                deferred.reject(errorResp.response)
                utilsClass.doAsync {
                    UtilsClass.writeLogs(activityFragment, url, fileName, response, true, if (dataArray.isEmpty()) dataBodyString else dataArray)
                }
            }
        } catch (e: Exception) {
            // Skips the reject when the exception came after a resolve, for example from writeLogs
            // on the success path.
            if (!deferred.promise.isDone()) deferred.reject(response)
            utilsClass.doAsync {
                UtilsClass.writeLogs(activityFragment, url, fileName, response, false, if (dataArray.isEmpty()) dataBodyString else dataArray, e)
            }

        }

    }
}

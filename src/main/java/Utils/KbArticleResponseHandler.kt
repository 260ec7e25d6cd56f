/*
 * Bridges a Fuel JSON callback to a Kovenant deferred. A clean result resolves the deferred with
 * the JSON object, and a FuelError rejects it. Each outcome is logged through
 * UtilsClass.writeLogs. Exceptions raised while handling are caught and logged with the exception
 * attached.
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

class KbArticleResponseHandler(
    private val deferred: Deferred<JSONObject, Exception>,
    private val activity: FragmentActivity?,
    private val url: String,
    private val fileName: String,
    private val utilsClass: UtilsClass
) : (Request, Response, Result<FuelJson, FuelError>) -> Unit {
    override fun invoke(_request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        try {
            val (it, error) = result
            if (error == null) {

                deferred.resolve(it!!.obj())
                UtilsClass.writeLogs(activity!!, url, fileName, response)
            } else {
                deferred.reject(error)
                // Failure logging runs on a background thread through Anko's doAsync, while the
                // success path logs on the calling thread.
                utilsClass.doAsync {
                    UtilsClass.writeLogs(
                        activity,
                        url,
                        fileName,
                        response
                    )
                }
            }
        } catch (e: Exception) {
            // The success-path log write can throw after resolve, so the reject is guarded to
            // avoid settling a promise that has already finished.
            if (!deferred.promise.isDone()) deferred.reject(e)
            utilsClass.doAsync {
                UtilsClass.writeLogs(
                    activity,
                    url,
                    fileName,
                    response,
                    false,
                    exception = e
                )
            }
        }
    }
}

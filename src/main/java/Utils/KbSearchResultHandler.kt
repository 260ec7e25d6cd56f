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
 * Result handler for getKbSearchResult. Resolves the deferred with the response
 * JSONObject on success or rejects it with the FuelError on failure.
 */
class KbSearchResultHandler(
    private val deferred: Deferred<JSONObject, Exception>,
    private val activity: FragmentActivity,
    private val url: String,
    private val fileName: String,
    private val utilsClass: UtilsClass
) : (Request, Response, Result<FuelJson, FuelError>) -> Unit
{
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        try {
            val (json, e) = result
            if (e == null) {
                // Success logging runs synchronously on the callback thread, while the error and
                // exception paths log in the background.
                deferred.resolve(json!!.obj())
                UtilsClass.writeLogs(activity, url, fileName, response)
            } else {
                // Rejects with the whole FuelError, matching the Deferred's Exception failure
                // type, unlike the upload handler.
                deferred.reject(e)
                utilsClass.doAsync(task = KbSearchSuccessLogTask(activity, url, fileName, response))
            }
        } catch (e: Exception) {
            // If the exception happens before resolve or reject, the deferred is rejected with it.
            if (!deferred.promise.isDone()) deferred.reject(e)
            utilsClass.doAsync(task = KbSearchFailureLogTask(activity, url, fileName, response, e))
        }
    }
}

/*
 * Fuel string response handler that resolves the deferred with the body text. It logs
 * synchronously on success, and in the background through doAsync when Fuel reports an error.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import nl.komponents.kovenant.Deferred
import org.jetbrains.anko.doAsync

internal class UtilsClassDoPromise4(private val deferred: Deferred<Any, Response>, private val activityFragment: FragmentActivity, private val url: String, private val fileName: String, private val utilsClass: UtilsClass) : Function3<Request, Response, Result<String, FuelError>, Unit> {
    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
        try {
            val (res, err) = result

            if (err == null) {
                // res!! throws when the value is null, which sends control to the catch block
                // before anything is resolved.
                deferred.resolve(res!!)
                // On success writeLogs runs on the callback thread, so an exception it throws
                // reaches the catch with the deferred already resolved.
                UtilsClass.writeLogs(activityFragment, url, fileName, response)
            } else {
                deferred.reject(err.response)
                utilsClass.doAsync {
                    UtilsClass.writeLogs(activityFragment, url, fileName, response, true)
                }
            }
        } catch (e: Exception) {
            // Exceptions here reject an unsettled deferred and are logged, together with the
            // response.
            if (!deferred.promise.isDone()) deferred.reject(response)
            utilsClass.doAsync {
                UtilsClass.writeLogs(activityFragment, url, fileName, response, false, e)
            }
        }
    }
}

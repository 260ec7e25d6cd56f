/*
 * Settles a Kovenant deferred from the Fuel JSON result of an attachment upload. On success it
 * resolves with the body object and logs on the calling thread. On an error it rejects with the
 * error's Response and logs in the background through ImagesSuccessLogTask. An exception raised
 * while doing this rejects the deferred if it is still pending, hides pbIndicator, and logs the
 * exception in the background.
 */
package Utils

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result
import nl.komponents.kovenant.Deferred
import org.jetbrains.anko.doAsync
import org.json.JSONObject

/**
 * Result handler for the attachment upload request of getImagesTemporaryIdsPromise.
 */
class ImagesResultHandler(
    private val deferred: Deferred<JSONObject, Response>,
    private val activity: AppCompatActivity,
    private val url: String,
    private val fileName: String,
    private val utilsClass: UtilsClass,
    private val pbIndicator: ProgressBar
) : (Request, Response, Result<FuelJson, FuelError>) -> Unit
{
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        try {
            // A kittinunf Result destructures to a value and an error, and exactly one of them is
            // non-null.
            val (json, e) = result
            if (e == null) {
                // If obj() or writeLogs throws after this resolve, the catch finds the deferred
                // done and does not reject it a second time.
                deferred.resolve(json!!.obj())
                UtilsClass.writeLogs(activity, url, fileName, response)
            } else {
                // The rejection carries the FuelError's Response and not the error itself, to
                // match the Response failure type of the deferred.
                deferred.reject(e.response)
                utilsClass.doAsync(task = ImagesSuccessLogTask(activity, url, fileName, response, request))
            }
        } catch (e: Exception) {
            // In the catch path an unsettled deferred is rejected with the response and the
            // indicator is hidden.
            if (!deferred.promise.isDone()) deferred.reject(response)
            // Only the exception path hides the indicator here; the success and error branches
            // leave it as it is.
            pbIndicator.visibility = View.GONE
            utilsClass.doAsync(task = ImagesFailureLogTask(activity, url, fileName, response, request, e))
        }
    }
}

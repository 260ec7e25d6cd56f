/*
 * Background task that writes a failure log when handling a Fuel response threw an exception. It
 * passes the request's parameters and the caught exception to UtilsClass.writeLogs, and it runs
 * through Anko doAsync, away from the thread that handled the response.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

internal class DoPromiseCallback5Exception(private val activityFragment: FragmentActivity,
                                           private val url: String,
                                           private val fileName: String,
                                           private val response: Response,
                                           private val request: Request,
                                           private val e: Exception?): (AnkoAsyncContext<UtilsClass>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<UtilsClass>) {
        // The flag here is false, where the reject tasks pass true, and e may be null.
        UtilsClass.writeLogs(activityFragment, url, fileName, response, false, request.parameters, e)
    }
}

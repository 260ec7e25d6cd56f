/*
 * Background task that logs a response whose handling threw. It passes the caught exception and
 * the request data to UtilsClass.writeLogs.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

internal class DoPromiseCallback6Exception(private val activityFragment: FragmentActivity,
                                           private val url: String,
                                           private val fileName: String,
                                           private val response: Response,
                                           private val dataArray: java.util.ArrayList<Pair<String, Any?>>,
                                           private val e: Exception?,
                                           private val dataBodyString: String): (AnkoAsyncContext<UtilsClass>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<UtilsClass>) {
        // An empty dataArray makes dataBodyString the logged data; a non-empty list is logged as
        // it is, and the string is ignored. The flag is false on this path.
        UtilsClass.writeLogs(activityFragment, url, fileName, response, false,  if(dataArray.isEmpty()) dataBodyString else dataArray, e)
    }
}

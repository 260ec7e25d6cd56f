/*
 * Background task that records a failed response handling along with the exception that was
 * thrown. The request data is chosen between the list and the body string before
 * UtilsClass.writeLogs is called.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

internal class DoPromiseCallback7Exception(private val activityFragment: FragmentActivity,
                                           private val url: String,
                                           private val fileName: String,
                                           private val response: Response,
                                           private val dataArray: java.util.ArrayList<Pair<String, Any?>>,
                                           private val e: Exception?,
                                           private val dataBodyString: String): (AnkoAsyncContext<UtilsClass>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<UtilsClass>) {
        // For example, an empty dataArray with a JSON body string logs that string; otherwise the
        // pairs are logged. The flag is false here.
        UtilsClass.writeLogs(activityFragment, url, fileName, response, false,  if(dataArray.isEmpty()) dataBodyString else dataArray, e)
    }
}

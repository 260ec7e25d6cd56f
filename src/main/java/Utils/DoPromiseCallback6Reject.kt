/*
 * Background task that logs a request that ended in a FuelError. It passes the flag true and the
 * request data, with no exception.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

internal class DoPromiseCallback6Reject(private val activityFragment: FragmentActivity,
                                        private val url: String,
                                        private val fileName: String,
                                        private val response: Response,
                                        private val dataArray: java.util.ArrayList<Pair<String, Any?>>,
                                        private val dataBodyString: String): (AnkoAsyncContext<UtilsClass>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<UtilsClass>) {
        // This applies the same fallback as the exception task: dataBodyString is used only when
        // dataArray is empty, and the list is used otherwise.
        UtilsClass.writeLogs(activityFragment, url, fileName, response, true,  if(dataArray.isEmpty()) dataBodyString else dataArray)
    }

}

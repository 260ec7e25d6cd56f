/*
 * Background task for the FuelError path. It logs the response and request data with the flag true
 * and without an exception.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

internal class DoPromiseCallback7Reject(private val activityFragment: FragmentActivity,
                                        private val url: String,
                                        private val fileName: String,
                                        private val response: Response,
                                        private val dataArray: java.util.ArrayList<Pair<String, Any?>>,
                                        private val dataBodyString: String): (AnkoAsyncContext<UtilsClass>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<UtilsClass>) {
        // When dataArray is empty, dataBodyString stands in for it; a non-empty list is preferred
        // over the string.
        UtilsClass.writeLogs(activityFragment, url, fileName, response, true,  if(dataArray.isEmpty()) dataBodyString else dataArray)
    }

}

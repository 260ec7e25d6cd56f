/*
 * Background task for doAsync that logs a failed request together with its exception. The payload
 * is the form pairs when there are any, otherwise the raw body string. For example, an empty
 * dataArray with the body "{\"a\":1}" logs that string.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

class DoPromiseErrorLog(private val activity: FragmentActivity, private val url: String, private val fileName: String, private val response: Response,
                        private val dataArray: ArrayList<Pair<String, Any>>, private val exception: Exception, private val dataBodyString: String): (AnkoAsyncContext<UtilsClass>) -> Unit{
    override fun invoke(p1: AnkoAsyncContext<UtilsClass>) {
        UtilsClass.writeLogs(activity,
                url,
                fileName,
                response,
                false,
                if (dataArray.isEmpty()) dataBodyString else dataArray,
                exception)
    }
}

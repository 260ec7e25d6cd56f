/*
 * Background task for doAsync that logs a request through UtilsClass.writeLogs with the flag true.
 * It passes dataArray when it has entries and dataBodyString when it is empty, so only one form of
 * the request data is written.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

class DoPromiseSuccessLog(private val activity: FragmentActivity, private val url: String, private val fileName: String, private val response: Response,
                          private val dataArray: ArrayList<Pair<String, Any>>, private val dataBodyString: String): (AnkoAsyncContext<UtilsClass>) -> Unit{
    override fun invoke(p1: AnkoAsyncContext<UtilsClass>) {
        UtilsClass.writeLogs(activity,
                url,
                fileName,
                response,
                true,
                if (dataArray.isEmpty()) dataBodyString else dataArray)
    }
}

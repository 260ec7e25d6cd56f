/*
 * Background task for doAsync that writes a failure entry for a request through
 * UtilsClass.writeLogs. It passes false, a null payload and the caught exception, so the log
 * records what was thrown.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

class ApiFieldsErrorLog(private val activity: FragmentActivity, private val url: String, private val fileName: String, private val response: Response,
                        private val exception: Exception): (AnkoAsyncContext<UtilsClass>) -> Unit{
    override fun invoke(p1: AnkoAsyncContext<UtilsClass>) {
        UtilsClass.writeLogs(activity,
                url,
                fileName,
                response,
                false,
                null,
                exception)
    }
}

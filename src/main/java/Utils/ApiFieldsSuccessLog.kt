/*
 * Background task for doAsync that writes a log entry for a request through UtilsClass.writeLogs
 * with the flag true. It needs a non-null activity when it runs.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

class ApiFieldsSuccessLog(private val activity: FragmentActivity?, private val url: String, private val fileName: String, private val response: Response): (AnkoAsyncContext<UtilsClass>) -> Unit{
    override fun invoke(p1: AnkoAsyncContext<UtilsClass>) {
        UtilsClass.writeLogs(activity!!,
                url,
                fileName,
                response,
                true)
    }
}

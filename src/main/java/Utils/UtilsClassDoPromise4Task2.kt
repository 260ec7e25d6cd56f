/*
 * doAsync body for the exception path that passes the response and the caught exception to
 * writeLogs on a background thread, with the flag set to false.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

internal class UtilsClassDoPromise4Task2(private val activityFragment: FragmentActivity, private val url: String, private val fileName: String, private val response: Response, private val e: Exception) : Function1<AnkoAsyncContext<UtilsClass>, Unit> {
    override fun invoke(asyncContext: AnkoAsyncContext<UtilsClass>) {
        UtilsClass.writeLogs(activityFragment, url, fileName, response, false, e)
    }
}

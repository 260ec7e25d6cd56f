/*
 * doAsync body that logs a failed request with the flag set to true and passes the request's
 * parameters as the final argument, so writeLogs receives the sent parameters along with the
 * response.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

internal class UtilsClassDoPromise5Task1(private val activityFragment: FragmentActivity, private val url: String, private val fileName: String, private val response: Response, private val request: Request) : Function1<AnkoAsyncContext<UtilsClass>, Unit> {
    override fun invoke(asyncContext: AnkoAsyncContext<UtilsClass>) {
        UtilsClass.writeLogs(activityFragment, url, fileName, response, true, request.parameters)
    }
}

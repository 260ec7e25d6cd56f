/*
 * doAsync body matching the failure branch of the string handler: it logs url, fileName and the
 * response with the flag set to true, and ignores the async context.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

internal class UtilsClassDoPromise4Task1(private val activityFragment: FragmentActivity, private val url: String, private val fileName: String, private val response: Response) : Function1<AnkoAsyncContext<UtilsClass>, Unit> {
    override fun invoke(asyncContext: AnkoAsyncContext<UtilsClass>) {
        UtilsClass.writeLogs(activityFragment, url, fileName, response, true)
    }
}

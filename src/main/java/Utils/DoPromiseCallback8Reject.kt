/*
 * Background task that logs a rejected request, passing the flag true and the request's parameters
 * to UtilsClass.writeLogs.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

internal class DoPromiseCallback8Reject(private val activityFragment: FragmentActivity,
                                        private val url: String,
                                        private val fileName: String,
                                        private val response: Response,
                                        private val request: Request): (AnkoAsyncContext<UtilsClass>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<UtilsClass>) {
        // No exception is passed on this path, unlike the exception task.
        UtilsClass.writeLogs(activityFragment, url, fileName, response, true, request.parameters)
    }

}

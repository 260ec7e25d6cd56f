/*
 * Background task that logs a response whose handling raised an exception. The request's own
 * parameters and the exception go to UtilsClass.writeLogs, with the flag false.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

internal class DoPromiseCallback8Exception(private val activityFragment: FragmentActivity,
                                           private val url: String,
                                           private val fileName: String,
                                           private val response: Response,
                                           private val request: Request,
                                           private val e: Exception?): (AnkoAsyncContext<UtilsClass>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<UtilsClass>) {
        // The data comes straight from request.parameters, so no choice between a list and a body
        // string is made here.
        UtilsClass.writeLogs(activityFragment, url, fileName, response, false, request.parameters, e)
    }
}

/*
 * Works as an Anko doAsync body that logs a failed call. It stores the activity, url, file name,
 * response and exception from its constructor. invoke passes them to UtilsClass.writeLogs with the
 * flag set to false and ignores its AnkoAsyncContext.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

class DoPromise12ExceptionLog: (AnkoAsyncContext<UtilsClass>) -> Unit {

    private val activityFragment: FragmentActivity
    private val url: String
    private val fileName: String
    private val response: Response
    private val exception: Exception

    constructor(activityFragment: FragmentActivity, url: String, fileName: String, response: Response, exception: Exception) {
        this.activityFragment = activityFragment
        this.url = url
        this.fileName = fileName
        this.response = response
        this.exception= exception
    }

    override fun invoke(asyncContext: AnkoAsyncContext<UtilsClass>) {
        // The exception is passed as the logged data body.
        UtilsClass.writeLogs(activityFragment, url, fileName, response, false, exception)
    }

}

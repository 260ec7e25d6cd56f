/*
 * Works as an Anko async body that logs a rejected call. It passes the stored activity, url, file
 * name and response to UtilsClass.writeLogs with the flag set to true, and adds no request data or
 * exception.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

class DoPromise12RejectLog: (AnkoAsyncContext<UtilsClass>) -> Unit {

    private val activityFragment: FragmentActivity
    private val url: String
    private val fileName: String
    private val response: Response

    constructor(activityFragment: FragmentActivity, url: String, fileName: String, response: Response) {
        this.activityFragment = activityFragment
        this.url = url
        this.fileName = fileName
        this.response = response
    }

    override fun invoke(asyncContext: AnkoAsyncContext<UtilsClass>) {
        UtilsClass.writeLogs(activityFragment, url, fileName, response, true)
    }

}

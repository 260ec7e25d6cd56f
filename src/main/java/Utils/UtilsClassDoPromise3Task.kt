/*
 * doAsync body that logs an exception for url and fileName when no Response is available, passing
 * null in its place and false as the flag.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import org.jetbrains.anko.AnkoAsyncContext

internal class UtilsClassDoPromise3Task(private val activityFragment: FragmentActivity, private val url: String, private val fileName: String, private val e: Exception) : Function1<AnkoAsyncContext<UtilsClass>, Unit> {
    override fun invoke(asyncContext: AnkoAsyncContext<UtilsClass>) {
        UtilsClass.writeLogs(activityFragment, url, fileName, null, false, e)
    }
}

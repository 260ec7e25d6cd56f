package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

/** Background task that writes the logs of an exception raised while handling getKbSearchResult. */
class KbSearchFailureLogTask(
    private val activity: FragmentActivity,
    private val url: String,
    private val fileName: String,
    private val response: Response,
    private val e: Exception
) : (AnkoAsyncContext<UtilsClass>) -> Unit
{
    override fun invoke(context: AnkoAsyncContext<UtilsClass>) {
        // Passes false plus the exception, so the log records the thrown exception alongside the
        // response.
        UtilsClass.writeLogs(activity, url, fileName, response, false, e)
    }
}

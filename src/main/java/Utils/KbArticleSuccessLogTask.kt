package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

/** Background task that writes the error logs for the getRequestsTypesForKbArticles call. */
class KbArticleSuccessLogTask(
    private val activity: FragmentActivity,
    private val url: String,
    private val fileName: String,
    private val response: Response
) : (AnkoAsyncContext<UtilsClass>) -> Unit
{
    override fun invoke(context: AnkoAsyncContext<UtilsClass>) {
        // Passes true as the error flag without request parameters.
        UtilsClass.writeLogs(activity, url, fileName, response, true)
    }
}

package Utils

import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

/** Background task that writes the logs of an exception raised while handling an attachment upload. */
class ImagesFailureLogTask(
    private val activity: AppCompatActivity,
    private val url: String,
    private val fileName: String,
    private val response: Response,
    private val request: Request,
    private val e: Exception
) : (AnkoAsyncContext<UtilsClass>) -> Unit
{
    override fun invoke(context: AnkoAsyncContext<UtilsClass>) {
        // Passes false for the error flag plus the caught exception, unlike the error-response
        // task, which carries no exception.
        UtilsClass.writeLogs(activity, url, fileName, response, false, request.parameters, e)
    }
}

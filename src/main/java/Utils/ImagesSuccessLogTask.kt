package Utils

import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

/** Background task that writes the logs of an attachment upload that returned an error. */
class ImagesSuccessLogTask(
    private val activity: AppCompatActivity,
    private val url: String,
    private val fileName: String,
    private val response: Response,
    private val request: Request
) : (AnkoAsyncContext<UtilsClass>) -> Unit
{
    override fun invoke(context: AnkoAsyncContext<UtilsClass>) {
        // Passes true for the error flag and includes the request parameters, so the uploaded form
        // fields are written to the log too.
        UtilsClass.writeLogs(activity, url, fileName, response, true, request.parameters)
    }
}

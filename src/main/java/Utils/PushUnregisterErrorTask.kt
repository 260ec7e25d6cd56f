/*
 * Background task body that logs the response of a failed push notification removal as an error;
 * the async context is unused.
 */
package Utils

import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.AnkoAsyncContext

class PushUnregisterErrorTask(private val logFile: LogFileClass, private val response: Response): (AnkoAsyncContext<UtilsClass>) -> Unit {

    override fun invoke(p1: AnkoAsyncContext<UtilsClass>) {
        logFile.error("Unable to remove customer from push notification : $response")
    }
}

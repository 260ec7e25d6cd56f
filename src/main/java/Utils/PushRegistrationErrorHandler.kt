/*
 * Logs a failed push-notification registration, putting the whole response text into the error
 * message.
 */
package Utils

import com.github.kittinunf.fuel.core.Response

class PushRegistrationErrorHandler(
    private val logFile: LogFileClass
) : (Response) -> Unit {
    override fun invoke(response: Response) {
        logFile.error("Unable to register to push notification : $response")
    }
}

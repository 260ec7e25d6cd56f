/*
 * On successful push registration, logs the success and stores an isRegisteredToPushNotification
 * flag in the private myPreferences store. Any exception is logged in the background instead.
 */
package Utils

import android.content.Context
import org.jetbrains.anko.doAsync

class PushRegistrationHandler(
    private val logFile: LogFileClass,
    private val utilsClass: UtilsClass,
    private val url: String
) : (Any) -> Unit {
    override fun invoke(result: Any) {
        try {
            logFile.info("Registered successfully to push notification")
            // apply() writes the flag to disk asynchronously, so this call does not block its
            // caller.
            utilsClass.getContext().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit().run {
                putBoolean("isRegisteredToPushNotification", true)
                apply()
            }
        } catch (e: Exception) {
            utilsClass.doAsync {
                UtilsClass.writeLogs(utilsClass.getContext(), url, "UtilsClass", null, false, null, e)
            }
        }
    }
}

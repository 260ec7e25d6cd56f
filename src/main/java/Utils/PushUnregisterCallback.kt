/*
 * Runs after unregistering from push notifications: logs success and sets the stored registration
 * flag in "myPreferences" to false. When terminateUser is set, it also blanks the saved user info.
 * Its argument is ignored.
 */
package Utils

import android.content.Context
import org.jetbrains.anko.doAsync

class PushUnregisterCallback(private val logFile: LogFileClass, private val utilsClass: UtilsClass, private val terminateUser: Boolean, private val url: String): (Any) -> Unit {

    override fun invoke(p1: Any) {
        try {
            logFile.info("unRegistered successfully from push notification")
            // A null context throws here and falls into the catch, which writes the error log in a
            // background task.
            val prefs = utilsClass.context!!.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
            var editor = prefs.edit()
            editor?.putBoolean("isRegisteredToPushNotification", false)
            if (terminateUser){
                editor.putString("userInfo", "")
            }
            editor.apply()
        }catch (e: Exception){
            utilsClass.doAsync {
                UtilsClass.writeLogs(utilsClass.context, url, "UtilsClass",
                        null, false, null, e)
            }
        }
    }
}

package Utils

import android.util.Log
import mobile.infosysta.com.mobileforjiraservicedeskportal.BuildConfig

/**
 * Debug logging to logcat, on only in builds with BuildConfig.showLogs.
 */
class CustomLog {

    fun mLogI(tag: String, exception: String) {
        // showLogs is a build flag. Builds with it false log nothing here.
        if (BuildConfig.showLogs) Log.i(tag, exception)
    }
}

package Utils

import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import mobile.infosysta.com.mobileforjiraservicedeskportal.R

/**
 * An error dialog: the title and the user-facing message are shown; the details (code, exception,
 * URL) go to the log file. Call on the UI thread.
 */
class AlertBox {

    /**
     * errorCode and details only go to the log, never to the dialog. The log line is written
     * before the dialog is built.
     */
    fun newAlertBox(activity: FragmentActivity, title: String, errorCode: Int, message: String, details: String) {
        LogFileClass(activity).error("======> $title $errorCode: $details")
        MaterialDialog(activity).apply {
            cornerRadius(10f)
            title(text = title)
            message(text = message)
            positiveButton(R.string.ok)
            show()
        }
    }
}

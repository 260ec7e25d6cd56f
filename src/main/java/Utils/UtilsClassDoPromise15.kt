package Utils

import androidx.fragment.app.FragmentActivity

internal class UtilsClassDoPromise15(private val activityFragment: FragmentActivity, private val onDownloadProgress: (Int) -> Unit) : Function2<Long, Long, Unit> {

    /**
     * Progress is truncated to a whole percent, for example 512 of 2048 bytes gives 25.
     */
    override fun invoke(readBytes: Long, totalBytes: Long) {
        // report download progress as a percentage on the UI thread
        activityFragment.runOnUiThread {
            onDownloadProgress(((readBytes.toFloat() / totalBytes) * 100).toInt())
        }
    }
}

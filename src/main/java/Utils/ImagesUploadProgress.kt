package Utils

import Fields.AttachmentsField
import androidx.appcompat.app.AppCompatActivity

/**
 * Upload progress callback that updates, on the UI thread, the progress
 * indicator of a single in-flight attachment upload.
 */
class ImagesUploadProgress(
    private val activity: AppCompatActivity,
    private val attachmentsField: AttachmentsField?,
    private val index: Int
) : (Long, Long) -> Unit
{
    override fun invoke(bytesSent: Long, totalBytes: Long) {
        activity.runOnUiThread {
            // With totalBytes of zero the float division gives NaN or infinity, so toInt yields 0
            // or Int.MAX_VALUE. Example: 512 of 2048 bytes gives 25.
            attachmentsField?.setProgress(((bytesSent.toFloat() / totalBytes) * 100).toInt(), index)
        }
    }
}

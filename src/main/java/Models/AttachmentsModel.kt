package Models

import android.view.View

/**
 * One picked attachment: its file on disk and the thumbnail view shown for it in the attachments
 * field. filePath is replaced when the photo editor saves an edited copy, and attachedSuccessfully
 * is set once the file has been uploaded, so a retry skips it.
 */
class AttachmentsModel(
        var filePath: String?,
        val view: View,
        var attachedSuccessfully: Boolean = false
)

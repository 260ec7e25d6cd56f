/*
 * Collects a form's attachments from a bottom-sheet menu of camera capture, voice recording and
 * system pickers. The host fragment receives the activity results and permission answers, then
 * passes them back through addItem or by calling takePhoto, takeVideo or recordVoice again. addUri
 * copies picked content into the Media folder under a timestamped name and hands the copy to
 * addFile. addFile inflates a row for the item's kind, wires its preview, edit and delete actions,
 * and appends the model to images and the row to the container at the same time. Callers then
 * address items by index through getAttachmentByPosition, setProgress and attached. clearValues
 * nulls every Android reference, after which any method using context!! or activity!! throws.
 */
package Fields

import LanteRia.Common
import Models.AttachmentsModel
import Models.DynamicFieldsValidationsModel
import Utils.LogFileClass
import Utils.UtilsClass
import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.list.listItems
import com.daimajia.numberprogressbar.NumberProgressBar
import java.io.File
import java.io.FileOutputStream
import mobile.infosysta.com.mobileforjiraservicedeskportal.ImageViewFullScreenActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.PhotoEditorFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.VideoPlayer

/**
 * The attachments of a new request or comment. Files come from the camera (photo 1, video 2), the
 * voice recorder (3) or the pickers (videos 4, files 5, photos 6); the host passes the results of
 * its permission and activity callbacks back through takePhoto/takeVideo/recordVoice and addItem.
 * Every file is copied into the app's Media folder, so images holds a local filePath per item.
 * Tapping an item opens the full-screen image, the video player or the file; images can be edited
 * in the photo editor.
 */
class AttachmentsField(
    private var fragment: Fragment?,
    private var context: Context?,
    private var rootView: RelativeLayout?,
    private var activity: AppCompatActivity?,
    description: String = "",
    private var mainView: RelativeLayout? = null,
    private val validators: ArrayList<DynamicFieldsValidationsModel> = arrayListOf()
) {
    /**
     * Inflated with no parent; every attachment row is placed in its ll_imageContainer.
     */
    val field: View = LayoutInflater.from(context).inflate(R.layout.attachment_field, null)
    /**
     * Holds one entry per row in the container, in the same order, because a row and its entry are
     * always added and removed together; an index here is therefore also the row's position.
     */
    val images: ArrayList<AttachmentsModel> = arrayListOf()

    // The photo camera writes to this file; addItem(null, "photo") then attaches it.
    private var pendingPhotoPath: String? = null
    /**
     * Non-null only while a recording runs.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Holds request codes whose permission prompt was already shown by this instance. A code in
     * this set is never prompted again, so after one refusal that action just returns.
     */
    private val askedPermissions = HashSet<Int>()

    init {
        // The field-level indicator, retry link and error message start hidden, and nothing in
        // this class shows them again.
        field.findViewById<ProgressBar>(R.id.pb_attachmentIndicator).visibility = View.GONE
        field.findViewById<TextView>(R.id.tv_retry).visibility = View.GONE
        field.findViewById<TextView>(R.id.tv_textFieldErrorMessage).visibility = View.GONE
        field.findViewById<TextView>(R.id.tv_addAttachment).setOnClickListener { showBottomSheet() }
        val tipImage = field.findViewById<ImageView>(R.id.iv_tipImage)
        // With no description the tip icon is hidden. Otherwise a tap shows the description,
        // parsed as HTML, in a tooltip anchored to the icon inside mainView, or rootView when
        // mainView is null.
        if (description.isNotEmpty()) {
            tipImage.setOnClickListener { itemView ->
                val text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(description)
                UtilsClass.showToolTip(context!!, text, itemView, mainView ?: rootView!!)
            }
        } else {
            tipImage.visibility = View.GONE
        }
    }

    /**
     * Lets the user pick where the next attachment comes from.
     */
    fun showBottomSheet() {
        // The position in this list is the index the callback gets, so the when below must change
        // with it. Index 0 picks images with request code 6, 4 picks videos with code 4, and 5
        // picks any file with code 5.
        val choices = listOf(
            context!!.getString(R.string.attachPhotos), context!!.getString(R.string.takePhoto),
            context!!.getString(R.string.takeVideo), context!!.getString(R.string.recordVoice),
            context!!.getString(R.string.attachVideos), context!!.getString(R.string.attachFiles)
        )
        MaterialDialog(activity!!).show {
            cornerRadius(10f)
            listItems(items = choices) { _, index, _ ->
                when (index) {
                    0 -> pick("image/*", 6)
                    1 -> takePhoto()
                    2 -> takeVideo()
                    3 -> recordVoice()
                    4 -> pick("video/*", 4)
                    5 -> pick("*/*", 5)
                }
            }
        }
    }

    /**
     * Request code 1 serves both the permission prompt and the capture result. The grant flags let
     * the camera app read and write the FileProvider Uri passed as EXTRA_OUTPUT.
     */
    fun takePhoto() {
        if (!hasPermission(Manifest.permission.CAMERA, 1)) return
        val photo = File(getMediaFolder(), "IMG_" + System.currentTimeMillis() + ".jpg")
        // Saved before the camera starts, because addItem gets null for this capture and reads the
        // path from here.
        pendingPhotoPath = photo.absolutePath
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(photo))
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startForResult(intent, 1)
    }

    fun takeVideo() {
        if (!hasPermission(Manifest.permission.CAMERA, 2)) return
        // No EXTRA_OUTPUT is given, so the camera app picks the location. The Uri it returns is
        // copied by addUri, and type "video" there forces a video row.
        startForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE), 2)
    }

    /**
     * Records from the microphone into the Media folder until the user stops; the recording is
     * then attached.
     */
    fun recordVoice() {
        // The recorder runs in-process, so code 3 is used only for the permission prompt; no
        // activity result follows.
        if (!hasPermission(Manifest.permission.RECORD_AUDIO, 3)) return
        val audio = File(getMediaFolder(), "AUD_" + System.currentTimeMillis() + ".m4a")
        try {
            // From API 31 (S) the constructor takes a Context. The calls go source, format,
            // encoder, output file, prepare, start, the order MediaRecorder's state machine
            // accepts; any other order throws IllegalStateException.
            recorder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context!!) else MediaRecorder()).apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(audio.absolutePath)
                prepare()
                start()
            }
        } catch (e: Exception) {
            // When any setup step throws, the half-built recorder is released and cleared so
            // stopRecorder finds nothing to stop. No dialog is shown in that case.
            writeException("recordVoice", e)
            recorder?.release()
            recorder = null
            return
        }
        // The dialog stays up for the whole recording and ignores outside taps. Only submit
        // attaches the file, and only when stop succeeded, because MediaRecorder.stop throws when
        // no data was recorded.
        MaterialDialog(activity!!).show {
            cornerRadius(10f)
            cancelOnTouchOutside(false)
            title(R.string.recordVoice)
            message(R.string.recordingVoice)
            positiveButton(R.string.submit) {
                if (stopRecorder()) addFile(audio, "audio")
            }
            negativeButton(R.string.cancel) {
                stopRecorder()
                audio.delete()
            }
            // The back button cancels the recording as the cancel button does.
            onCancel {
                stopRecorder()
                audio.delete()
            }
        }
    }

    /**
     * Attaches what a capture or picker returned: a Uri (video), an Intent with one or more Uris
     * (pickers), a list of picked Uris, or null for the photo taken into pendingPhotoPath. Nothing
     * is added while disable is true, that is while a submit is uploading the attachments.
     */
    fun addItem(data: Any?, type: String, disable: Boolean) {
        if (disable) return
        try {
            when (data) {
                null -> if (type == "photo" && pendingPhotoPath != null) addFile(File(pendingPhotoPath!!), "image")
                is Uri -> addUri(data, type)
                is Intent -> {
                    // With multiple selection the Uris arrive in clipData, which is checked first,
                    // so an item also present in data.data is added only once.
                    val clipData = data.clipData
                    if (clipData != null) {
                        for (i in 0 until clipData.itemCount) addUri(clipData.getItemAt(i).uri, type)
                    } else if (data.data != null) {
                        addUri(data.data!!, type)
                    }
                }
                is ArrayList<*> -> for (item in data) if (item is Uri) addUri(item, type)
            }
        } catch (e: Exception) {
            // A failure ends the rest of a multi-item result with one log entry and one toast.
            // Items added before the failure stay.
            writeException("addItem", e)
            Toast.makeText(context, context?.getString(R.string.selectFileError), Toast.LENGTH_SHORT).show()
        }
    }

    fun isAttachmentExist(): Boolean {
        return images.isNotEmpty()
    }

    /**
     * Throws IndexOutOfBoundsException outside images, whereas setProgress and attached ignore an
     * index at or past the size.
     */
    fun getAttachmentByPosition(index: Int): AttachmentsModel {
        return images[index]
    }

    /**
     * Upload progress of the item at index, in percent.
     */
    fun setProgress(progress: Number, index: Int) {
        // The row's bar is found by whichever kind-specific id its layout has. For example, 137.6
        // becomes 137 through toInt and is then clamped to 100, and -5 becomes 0.
        if (index < images.size) {
            getProgressBar(images[index].view)?.apply {
                visibility = View.VISIBLE
                this.progress = progress.toInt().coerceIn(0, 100)
            }
        }
    }

    /**
     * Marks the item at index as uploaded: full progress and no delete button any more.
     */
    fun attached(index: Int) {
        if (index < images.size) {
            setProgress(100, index)
            // Without the delete button the user can no longer remove the row and its entry, so
            // the indices of the items stay fixed.
            getDeleteButton(images[index].view)?.visibility = View.GONE
        }
    }

    fun clearAttachments() {
        // The list and the rows are cleared together, keeping them in step. The copied files stay
        // in the Media folder.
        images.clear()
        field.findViewById<LinearLayout>(R.id.ll_imageContainer).removeAllViews()
    }

    fun removeAllAttachments() {
        clearAttachments()
    }

    fun hideField() {
        field.findViewById<ConstraintLayout>(R.id.cl_attachmentViewMainContainer).visibility = View.GONE
    }

    fun showField() {
        field.findViewById<ConstraintLayout>(R.id.cl_attachmentViewMainContainer).visibility = View.VISIBLE
    }

    fun clearValues() {
        // The recording is stopped before the references go, since stopRecorder needs none of
        // them. Afterwards, image and video taps use context? and start nothing, while the methods
        // using context!! throw.
        stopRecorder()
        fragment = null
        context = null
        rootView = null
        activity = null
        mainView = null
    }

    private fun pick(mimeType: String, requestCode: Int) {
        // CATEGORY_OPENABLE limits the choice to content that openInputStream can read, which
        // addUri relies on. EXTRA_ALLOW_MULTIPLE lets the result carry several Uris in clipData.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = mimeType
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startForResult(intent, requestCode)
    }

    private fun startForResult(intent: Intent, requestCode: Int) {
        try {
            // Results go to the fragment's onActivityResult, which must forward them to addItem.
            // With fragment null nothing starts and no toast shows. ActivityNotFoundException,
            // raised when no app handles the intent, ends in the catch.
            fragment?.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            writeException("startActivityForResult $requestCode", e)
            Toast.makeText(context, context?.getString(R.string.selectFileError), Toast.LENGTH_SHORT).show()
        }
    }

    // Asks once for a missing permission; the host calls back into the same function when the
    // answer arrives, and a refusal then ends here.
    private fun hasPermission(permission: String, requestCode: Int): Boolean {
        if (ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_GRANTED) return true
        // The set is keyed by request code, not by permission. takePhoto (1) and takeVideo (2)
        // both need CAMERA, so each of them may prompt once.
        if (askedPermissions.add(requestCode)) fragment?.requestPermissions(arrayOf(permission), requestCode)
        return false
    }

    private fun stopRecorder(): Boolean {
        // recorder is cleared before stop so that submit, cancel and clearValues never stop the
        // same recorder twice. release runs in finally even when stop throws, and a false return
        // keeps recordVoice from attaching the file.
        val current = recorder ?: return false
        recorder = null
        return try {
            current.stop()
            true
        } catch (e: Exception) {
            writeException("stopRecorder", e)
            false
        } finally {
            current.release()
        }
    }

    // Copies the picked content into the Media folder, keeping its display name.
    private fun addUri(uri: Uri, type: String) {
        val resolver = context!!.contentResolver
        // The fallback name keeps only the part after any slash left in the last segment. A
        // non-null DISPLAY_NAME from the provider replaces it.
        var name = uri.lastPathSegment?.substringAfterLast('/') ?: "attachment"
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) name = it.getString(0)
        }
        // The type comes from the resolver first, then from the name's extension, and is otherwise
        // empty. For example, "report.txt" maps to text/plain through MimeTypeMap.
        val mimeType = resolver.getType(uri) ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(name).extension.lowercase()) ?: ""
        // A name without an extension gets one from the type, so "scan" with image/jpeg becomes
        // "scan.jpg". The file row's tap later derives its MIME type from that extension.
        if (File(name).extension.isEmpty()) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)?.let { name = "$name.$it" }
        }
        // The millisecond prefix keeps two picks with the same name apart, giving for example
        // "<millis>_report.txt". File(name).name drops any path the display name carries.
        val file = File(getMediaFolder(), System.currentTimeMillis().toString() + "_" + File(name).name)
        // A null stream throws here, and addItem's handler catches it.
        resolver.openInputStream(uri)!!.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
        // The image type is checked first, so image content stays an image row even with type
        // "video". A video capture whose Uri reports no type still gets a video row.
        val kind = when {
            mimeType.startsWith("image/") -> "image"
            mimeType.startsWith("video/") || type == "video" -> "video"
            mimeType.startsWith("audio/") -> "audio"
            else -> "file"
        }
        addFile(file, kind)
    }

    // Adds the item's view to the field and the item to images.
    private fun addFile(file: File, kind: String) {
        val layout = when (kind) {
            "image" -> R.layout.image_layout
            "video" -> R.layout.video_layout
            "audio" -> R.layout.audio_layout
            else -> R.layout.file_layout
        }
        val container = field.findViewById<LinearLayout>(R.id.ll_imageContainer)
        // Inflated against the container for its layout params but attached only at the end.
        val view = LayoutInflater.from(context).inflate(layout, container, false)
        // The listeners read attachment.filePath at tap time instead of capturing file, so they
        // follow any later change to the model's path.
        val attachment = AttachmentsModel(file.absolutePath, view)
        when (kind) {
            "image" -> {
                // extractThumbnail scales and centre-crops the bitmap from Common.rotatedImages to
                // 256 by 256.
                view.findViewById<ImageView>(R.id.image).setImageBitmap(ThumbnailUtils.extractThumbnail(Common.rotatedImages(file.absolutePath), 256, 256))
                view.findViewById<ImageView>(R.id.image).setOnClickListener {
                    context?.startActivity(Intent(context, ImageViewFullScreenActivity::class.java).putExtra("imagePath", attachment.filePath))
                }
                view.findViewById<ImageView>(R.id.editImage).setOnClickListener {
                    UtilsClass.fragmentTransactions(activity, PhotoEditorFragment.newInstance(getMediaFolder(), attachment))
                }
                view.findViewById<TextView>(R.id.tv_imageErrorLabel).visibility = View.GONE
            }
            "video" -> {
                // createVideoThumbnail returns null for a file it can't decode, which leaves the
                // view empty.
                view.findViewById<ImageView>(R.id.iv_videoImage).setImageBitmap(ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Images.Thumbnails.MINI_KIND))
                view.findViewById<ImageView>(R.id.iv_videoImage).setOnClickListener {
                    context?.startActivity(Intent(context, VideoPlayer::class.java).putExtra("videoPath", attachment.filePath))
                }
                view.findViewById<TextView>(R.id.tv_videoErrorLabel).visibility = View.GONE
            }
            "audio" -> {
                view.findViewById<TextView>(R.id.tv_audioName).text = file.name
                view.findViewById<TextView>(R.id.tv_audioSize).text = UtilsClass.fullSize(file.length())
                view.findViewById<TextView>(R.id.tv_audioErrorLabel).visibility = View.GONE
                view.setOnClickListener { openFile(attachment.filePath!!, "audio/*") }
            }
            else -> {
                view.findViewById<TextView>(R.id.tv_fileName).text = file.name
                view.findViewById<TextView>(R.id.tv_fileSize).text = UtilsClass.fullSize(file.length())
                view.findViewById<TextView>(R.id.tv_fileErrorLabel).visibility = View.GONE
                view.setOnClickListener {
                    openFile(attachment.filePath!!, MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*")
                }
            }
        }
        getProgressBar(view)?.visibility = View.GONE
        // Delete removes the entry and the row together, which keeps the indices in step. The
        // copied file stays on disk.
        getDeleteButton(view)?.setOnClickListener {
            images.remove(attachment)
            container.removeView(view)
        }
        images.add(attachment)
        container.addView(view)
    }

    private fun openFile(filePath: String, mimeType: String) {
        try {
            // Any exception from handleFileProvider is logged and swallowed, so the tap then shows
            // nothing.
            UtilsClass.handleFileProvider(context!!, filePath, mimeType)
        } catch (e: Exception) {
            writeException("openFile", e)
        }
    }

    private fun getProgressBar(view: View): NumberProgressBar? {
        // The first of the four kind-specific ids found wins. The result is null when the view has
        // none of them.
        return view.findViewById(R.id.npb_imageProgress) ?: view.findViewById(R.id.npb_videoProgress)
        ?: view.findViewById(R.id.npb_audioProgress) ?: view.findViewById(R.id.npb_fileProgress)
    }

    private fun getDeleteButton(view: View): ImageView? {
        return view.findViewById(R.id.deleteImage) ?: view.findViewById(R.id.iv_videoDeleteImage)
        ?: view.findViewById(R.id.iv_audioDeleteImage) ?: view.findViewById(R.id.iv_fileDeleteImage)
    }

    private fun getUri(file: File): Uri {
        // getUriForFile throws IllegalArgumentException unless the authority matches a declared
        // FileProvider and the file lies in a path that provider exposes.
        return FileProvider.getUriForFile(context!!, "com.infosysta.mobile.mfjsdp.autohall.provider", file)
    }

    // The app's Media folder, the one the settings screen measures and clears.
    private fun getMediaFolder(): File {
        // From API 30 (R) the folder sits under the app-specific external files directory. Before
        // that it sits under the app name at the root of shared external storage.
        val appFolder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            File("${context!!.getExternalFilesDir(null)}/${context!!.getString(R.string.app_name)}")
        else
            File("${Environment.getExternalStorageDirectory()}/${context!!.getString(R.string.app_name)}")
        val folder = File(appFolder, "Media")
        // Created on demand, so callers can write into it straight away.
        if (!folder.exists()) folder.mkdirs()
        return folder
    }

    private fun writeException(where: String, e: Exception) {
        val lfc = LogFileClass(context)
        // The same marker line before and after the stack trace brackets the entry in the log
        // file.
        lfc.error("======> AttachmentsField $where Exception")
        lfc.exception(e)
        lfc.error("======> AttachmentsField $where Exception")
    }
}

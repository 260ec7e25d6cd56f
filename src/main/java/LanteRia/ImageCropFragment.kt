/*
 * Shows the attachment's image upright in a crop view and, on save, writes the crop as a new PNG
 * next to the original file. The attachment and the photo editor view come in through newInstance
 * and must be set before the view is created, because onViewCreated reads the file path with
 * non-null assertions. After a save, the attachment points at the new file, and both its thumbnail
 * and the editor show the cropped bitmap. Back and save both leave by popping the back stack.
 */
package LanteRia

import Models.AttachmentsModel
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.balysv.materialripple.MaterialRippleLayout
import com.edmodo.cropper.CropImageView
import com.infosysta.mobile.mfjsdp.autohall.R
import ja.burhanrashid52.photoeditor.PhotoEditorView
import java.io.File
import java.io.FileOutputStream

/**
 * Crops the attachment's image. Saving writes the cropped image next to the original, points the
 * attachment at it, and shows it in the attachment's thumbnail and in the photo editor.
 */
class ImageCropFragment : Fragment() {

    private var attachment: AttachmentsModel? = null
    private var photoEditorView: PhotoEditorView? = null

    /**
     * Drops both references so the detached fragment no longer holds the attachment's views or the
     * editor.
     */
    override fun onDetach() {
        attachment = null
        photoEditorView = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.image_crop_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cropView = view.findViewById<CropImageView>(R.id.civ_cropView)
        // The EXIF rotation is applied first, so the user crops the upright image. A missing
        // attachment or path throws here.
        cropView.setImageBitmap(Common.rotatedImages(attachment!!.filePath!!))

        val header = view.findViewById<View>(R.id.header)
        header.findViewById<TextView>(R.id.tv_title).setText(R.string.label_crop)
        header.findViewById<ImageView>(R.id.iv_action).visibility = View.GONE
        header.findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).visibility = View.GONE
        header.findViewById<ImageView>(R.id.iv_back).setOnClickListener { close() }
        header.findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setOnClickListener { close() }
        header.findViewById<Button>(R.id.b_action).apply {
            visibility = View.VISIBLE
            setText(R.string.saveImageEditor)
            setOnClickListener { saveCrop(cropView.croppedImage) }
        }
    }

    private fun saveCrop(cropped: Bitmap) {
        val original = File(attachment!!.filePath!!)
        // The timestamp keeps each save separate: photo.jpg becomes photo_crop_<millis>.png in the
        // same folder, and the original file stays untouched.
        val file = File(original.parentFile, original.nameWithoutExtension + "_crop_" + System.currentTimeMillis() + ".png")
        // use closes the stream even when compress throws; PNG is lossless, so the quality value
        // of 100 has no effect.
        FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.PNG, 100, it) }
        attachment!!.filePath = file.absolutePath
        attachment!!.view.findViewById<ImageView>(R.id.image)?.setImageBitmap(cropped)
        photoEditorView?.source?.setImageBitmap(cropped)
        close()
    }

    private fun close() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    companion object {
        fun newInstance(attachment: AttachmentsModel, photoEditorView: PhotoEditorView) = ImageCropFragment().apply {
            this.attachment = attachment
            this.photoEditorView = photoEditorView
        }
    }
}

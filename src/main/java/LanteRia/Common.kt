package LanteRia

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface

/**
 * Bitmap helpers of the photo editor and the image preview.
 */
object Common {

    /**
     * Decodes the image file and turns it upright as its EXIF orientation says.
     */
    fun rotatedImages(filePath: String): Bitmap {
        // Only the three plain rotations are turned. Every other value, including the mirrored
        // ones, leaves the image as decoded.
        val angle = when (ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        return rotateImage(filePath, angle)
    }

    /**
     * Decodes the image file and rotates it by angle degrees (clockwise for positive angles).
     */
    fun rotateImage(filePath: String, angle: Float): Bitmap {
        val source = BitmapFactory.decodeFile(filePath)
        // Multiples of 360 return the decoded bitmap itself (720 % 360 = 0). -90 % 360 is -90,
        // which still rotates.
        if (angle % 360f == 0f) return source
        val matrix = Matrix()
        matrix.postRotate(angle)
        // Filtering smooths the result. For 90 and 270 the width and height swap.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }
}

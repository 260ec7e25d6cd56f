/*
 * Downloads an image off the main thread, scales it to a square and puts it in the caller's
 * LevelListDrawable as level 1, then reports the URL through onSuccess on the main thread. The
 * task must be executed with params of a URL string followed by the LevelListDrawable. URLs
 * containing "/icons/" are not downloaded and yield no bitmap. The top-level urlRef is shared by
 * every instance and is written from the background thread.
 */
package Utils

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.os.AsyncTask

import java.io.FileNotFoundException
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass

// URL of the most recently processed image
var urlRef: URL? = null

/*
 * This is an async task for images
 */
@SuppressLint("StaticFieldLeak")
class DownloadImage(private val density: Int, val globalUser : GlobalVariableClass?, private val onSuccess: (URL?) -> Unit) : AsyncTask<Any, Void, Bitmap?>() {
    private var mDrawable: LevelListDrawable? = null
    private var mUrl: URL? = null

    /**
     * Spaces are removed from the string before it is parsed. If parsing fails, the
     * MalformedURLException is caught, mUrl stays null and no bitmap is returned.
     */
    override fun doInBackground(vararg params: Any?): Bitmap? {
        mDrawable = params[1] as LevelListDrawable?
        try {
            val remote = URL((params[0] as String?)?.substring(0, (params[0] as String?)?.length!!)?.replace(" ", ""));
            mUrl = remote


            // Icon URLs are not downloaded
            if (remote.toString().indexOf("/icons/") != -1) {
                urlRef = remote
                return null
            }

            // Needs globalUser and its authentication to be non-null, since both are dereferenced
            // with !! and a NullPointerException is not one of the exceptions caught below.
            val bitmap = HttpURLConnectionCustomClass(remote, globalUser?.getUserAuthentication()!!).getBitmap()
            if (bitmap != null) {
                urlRef = remote
                // Both sides are density times 350 and the aspect ratio is not kept; for example,
                // density 2 gives a 700 by 700 bitmap.
                val scaled = Bitmap.createScaledBitmap(bitmap, density * 350, density * 350, true)
                return scaled
            }else{
                urlRef = remote
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * When a bitmap arrives, it becomes level 1 with bounds equal to its intrinsic size and the
     * level is switched to 1 so it is shown. The drawable from params[1] must be non-null in that
     * case.
     */
    override fun onPostExecute(bitmap: Bitmap?) {
        bitmap?.let {
            val drawable: Drawable = BitmapDrawable(it)
            mDrawable!!.addLevel(1, 1, drawable)
            mDrawable!!.setBounds(
                0,
                0,
                drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )
            mDrawable!!.level = 1
        }

        // Runs even without a bitmap; the URL is null if it could not be parsed.
        onSuccess(mUrl)
    }

}

/*
 * Handles the outcome of a Picasso image load. Success only runs onLoadSuccess. An error is
 * logged, the placeholder icon is shown, and a background re-fetch starts whose bitmap replaces
 * the placeholder on the UI thread. The exception then goes to onFailure.
 */
package Utils

import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.squareup.picasso.Callback

import java.net.URL

import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass

import org.jetbrains.anko.doAsync

class PicassoImageCallback(
    private val activity: FragmentActivity?,
    private val errorMessage: String,
    private val imageContainer: ImageView?,
    private val placeholderIcon: Int,
    private val onFailure: (Exception) -> Unit,
    private val imageURL: String,
    private val globalUser: GlobalVariableClass?,
    private val utilsClass: UtilsClass,
    private val onLoadSuccess: () -> Unit
) : Callback {
    override fun onSuccess() {
        onLoadSuccess.invoke()
    }

    override fun onError(e: Exception) {
        // With no activity, no LogFileClass is created and all logging is skipped.
        val lfc = activity?.let { LogFileClass(it) }
        lfc?.error(errorMessage)
        lfc?.exception(e)
        lfc?.error(errorMessage)
        imageContainer?.setImageResource(placeholderIcon)
        // Retry the download with the user's credentials in the background
        doAsync {
            HttpURLConnectionCustomClass(
                URL(imageURL),
                globalUser!!.getUserAuthentication(),
            ) { bitmap ->
                utilsClass.getContext()?.runOnUiThread {
                    imageContainer?.setImageBitmap(bitmap)
                }
            }
        }


        // This runs right after the background fetch is started, so the caller learns of the
        // failure before any fallback bitmap arrives.
        onFailure.invoke(e)
    }
}

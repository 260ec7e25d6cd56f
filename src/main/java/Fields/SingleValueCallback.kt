package Fields

import Utils.LogFileClass
import android.view.View
import android.widget.ImageView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.squareup.picasso.Callback

/**
 * Picasso callback for the avatar of one chip of the multi user picker: a failed load is logged
 * and the default user icon stays in the chip.
 */
class SingleValueCallback(private val chipView: View?) : Callback {
    /**
     * Nothing to do when the avatar loads; only a failure needs handling.
     */
    override fun onSuccess() {
    }

    override fun onError(e: Exception) {
        val lfc = LogFileClass(chipView?.context)
        lfc.error("======> MultiUserPickerField avatar Exception")
        lfc.exception(e)
        lfc.error("======> MultiUserPickerField avatar Exception")
        // With a null chipView nothing is reset; otherwise the default icon replaces whatever the
        // failed load left in the chip.
        chipView?.findViewById<ImageView>(R.id.riv_avatar)?.setImageResource(R.drawable.user_default_icon)
    }
}

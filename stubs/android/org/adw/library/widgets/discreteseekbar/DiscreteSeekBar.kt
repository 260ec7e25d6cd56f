// Stand-in for the unserved library org.adw.library.widgets.discreteseekbar (DiscreteSeekBar): only the members this app calls.
// A seek bar holding an integer progress between min and max (defaults 0..100) that reports changes to one listener.
package org.adw.library.widgets.discreteseekbar

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * Built on the platform SeekBar, unlike the library's own bar, which extends View directly.
 */
class DiscreteSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatSeekBar(context, attrs) {

    interface OnProgressChangeListener {
        fun onProgressChanged(seekBar: DiscreteSeekBar, progress: Int, fromUser: Boolean)
        fun onStartTrackingTouch(seekBar: DiscreteSeekBar)
        fun onStopTrackingTouch(seekBar: DiscreteSeekBar)
    }

    private var progressChangeListener: OnProgressChangeListener? = null

    init {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                progressChangeListener?.onProgressChanged(this@DiscreteSeekBar, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                progressChangeListener?.onStartTrackingTouch(this@DiscreteSeekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                progressChangeListener?.onStopTrackingTouch(this@DiscreteSeekBar)
            }
        })
    }

    fun setOnProgressChangeListener(listener: OnProgressChangeListener?) {
        progressChangeListener = listener
    }
}

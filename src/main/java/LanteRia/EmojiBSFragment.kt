/*
 * Offers a fixed set of emoji in a five-column bottom-sheet grid. A tap passes the emoji's string
 * to the listener set through setEmojiListener and then dismisses the sheet. The emoji strings are
 * built once per fragment from code points, and each grid cell is a plain text view sized in sp.
 */
package LanteRia

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet with a grid of emoji; a tap closes the sheet and reports the emoji.
 */
class EmojiBSFragment : BottomSheetDialogFragment() {

    interface EmojiListener {
        fun onEmojiClick(emojiUnicode: String?)
    }

    /**
     * Stays null until setEmojiListener is called; a tap before that only closes the sheet.
     */
    private var mEmojiListener: EmojiListener? = null

    // The emoticons block and the common gestures and symbols, as strings.
    private val emojis: List<String> = ((0x1F600..0x1F64F) + (0x1F44D..0x1F44F) + (0x2764..0x2764) + (0x1F525..0x1F525) + (0x1F389..0x1F389))
        .map { String(Character.toChars(it)) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val recyclerView = RecyclerView(inflater.context)
        // The ranges give 80 + 3 + 1 + 1 + 1 = 86 emoji, so with five per row the grid has 17 full
        // rows and a last row holding one.
        recyclerView.layoutManager = GridLayoutManager(inflater.context, 5)
        recyclerView.adapter = EmojiAdapter()
        return recyclerView
    }

    fun setEmojiListener(emojiListener: EmojiListener) {
        mEmojiListener = emojiListener
    }

    inner class EmojiAdapter : RecyclerView.Adapter<EmojiAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // 8 dp of padding in pixels, for example 24 px at density 3.0; the 32 sp text size
            // also follows the user's font scale.
            val padding = (8 * parent.resources.displayMetrics.density).toInt()
            val textView = TextView(parent.context)
            textView.gravity = Gravity.CENTER
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
            textView.setPadding(padding, padding, padding, padding)
            return ViewHolder(textView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.emoji.text = emojis[position]
            holder.emoji.setOnClickListener {
                mEmojiListener?.onEmojiClick(emojis[position])
                dismiss()
            }
        }

        override fun getItemCount(): Int {
            return emojis.size
        }

        inner class ViewHolder(val emoji: TextView) : RecyclerView.ViewHolder(emoji)
    }
}

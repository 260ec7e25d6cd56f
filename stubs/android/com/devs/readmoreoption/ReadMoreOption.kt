// Stand-in for the unserved library com.devs.readmoreoption (ReadMoreOption): only the members this app calls.
// Cuts a text to a number of characters or lines and appends a clickable "more" label that shows the
// whole text followed by a clickable "less" label that cuts it again.
package com.devs.readmoreoption

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat

class ReadMoreOption private constructor(private val builder: Builder) {

    class Builder(internal val context: Context) {
        internal var textLength = 100
        internal var textLengthType = TYPE_CHARACTER
        internal var moreLabel = "read more"
        internal var lessLabel = "read less"
        internal var moreLabelColor = Color.BLUE
        internal var lessLabelColor = Color.BLUE
        internal var labelUnderLine = false
        internal var expandAnimation = false

        /** How much stays visible when cut: characters or lines, after [textLengthType]. */
        fun textLength(length: Int): Builder = apply { textLength = length }
        /** [TYPE_CHARACTER] or [TYPE_LINE]. */
        fun textLengthType(type: Int): Builder = apply { textLengthType = type }
        fun moreLabel(label: String): Builder = apply { moreLabel = label }
        fun lessLabel(label: String): Builder = apply { lessLabel = label }
        /** A colour resource id. */
        fun moreLabelColor(colorRes: Int): Builder = apply { moreLabelColor = ContextCompat.getColor(context, colorRes) }
        /** A colour resource id. */
        fun lessLabelColor(colorRes: Int): Builder = apply { lessLabelColor = ContextCompat.getColor(context, colorRes) }
        fun labelUnderLine(underline: Boolean): Builder = apply { labelUnderLine = underline }
        fun expandAnimation(animate: Boolean): Builder = apply { expandAnimation = animate }
        fun build(): ReadMoreOption = ReadMoreOption(this)
    }

    /**
     * Shows [text] in [textView], cut with a "more" label when it is longer than the limit. Line
     * limits need the view's layout, so they are applied once the view has been laid out.
     */
    fun addReadMoreTo(textView: TextView, text: CharSequence) {
        textView.text = text
        if (builder.textLengthType == TYPE_LINE) {
            whenLaidOut(textView) {
                // Skip when the view got another text meanwhile (e.g. a recycled list row).
                if (textView.text.toString() == text.toString()) collapse(textView, text)
            }
        } else {
            collapse(textView, text)
        }
    }

    private fun whenLaidOut(view: TextView, action: () -> Unit) {
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                v.removeOnLayoutChangeListener(this)
                v.post(action)
            }
        })
        view.requestLayout()
    }

    private fun collapse(textView: TextView, text: CharSequence) {
        val cut = cutIndex(textView, text)
        if (cut < 0) {
            textView.text = text
            return
        }
        var end = cut
        while (end > 0 && text[end - 1].isWhitespace()) end--
        val shown = SpannableStringBuilder(text.subSequence(0, end)).append("... ")
        appendLabel(shown, builder.moreLabel, builder.moreLabelColor) { expand(textView, text) }
        show(textView, shown)
    }

    private fun expand(textView: TextView, text: CharSequence) {
        val shown = SpannableStringBuilder(text).append(" ")
        appendLabel(shown, builder.lessLabel, builder.lessLabelColor) { collapse(textView, text) }
        show(textView, shown)
    }

    /** Where the cut text ends, or -1 when the whole text fits. */
    private fun cutIndex(textView: TextView, text: CharSequence): Int {
        if (builder.textLengthType == TYPE_LINE) {
            val layout = textView.layout ?: return -1
            if (builder.textLength <= 0 || layout.lineCount <= builder.textLength) return -1
            val lineEnd = layout.getLineEnd(builder.textLength - 1)
            // Leave room on the last kept line for "... " and the label.
            val room = builder.moreLabel.length + 4
            return maxOf(layout.getLineStart(builder.textLength - 1), lineEnd - room).coerceIn(0, text.length)
        }
        return if (text.length > builder.textLength) maxOf(0, builder.textLength) else -1
    }

    private fun appendLabel(target: SpannableStringBuilder, label: String, color: Int, onClick: () -> Unit) {
        val start = target.length
        target.append(label)
        target.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = builder.labelUnderLine
            }
        }, start, target.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun show(textView: TextView, shown: CharSequence) {
        if (builder.expandAnimation) (textView.parent as? ViewGroup)?.let { TransitionManager.beginDelayedTransition(it) }
        textView.text = shown
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }

    companion object {
        const val TYPE_CHARACTER = 0
        const val TYPE_LINE = 1
    }
}

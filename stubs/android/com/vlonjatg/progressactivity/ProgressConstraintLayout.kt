// Stand-in for the unserved library com.vlonjatg.progressactivity (ProgressConstraintLayout): only the members this app calls.
// A ConstraintLayout that shows either its own children (the content) or an empty state: image, title and description.
package com.vlonjatg.progressactivity

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout

class ProgressConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /** Visibility of each content child when the empty state replaced it; empty while the content shows. */
    private val contentVisibility = LinkedHashMap<View, Int>()
    private var stateView: LinearLayout? = null
    private var stateImage: ImageView? = null
    private var stateTitle: TextView? = null
    private var stateDescription: TextView? = null

    /** Hides the content children and shows [drawable], [title] and [description] in the middle. */
    fun showEmpty(@DrawableRes drawable: Int, title: String?, description: String?) {
        val state = stateView ?: buildStateView()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== state && !contentVisibility.containsKey(child)) {
                contentVisibility[child] = child.visibility
                child.visibility = View.GONE
            }
        }
        stateImage!!.setImageResource(drawable)
        stateTitle!!.text = title
        stateTitle!!.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        stateDescription!!.text = description
        stateDescription!!.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        state.visibility = View.VISIBLE
        state.bringToFront()
    }

    /** Hides the empty state and gives the content children back the visibility they had. */
    fun showContent() {
        stateView?.visibility = View.GONE
        for ((child, visibility) in contentVisibility) {
            if (child.parent === this) child.visibility = visibility
        }
        contentVisibility.clear()
    }

    private fun buildStateView(): LinearLayout {
        val density = resources.displayMetrics.density
        val padding = (24 * density).toInt()
        val image = ImageView(context).apply {
            adjustViewBounds = true
            maxWidth = (160 * density).toInt()
            maxHeight = (160 * density).toInt()
        }
        val title = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setTypeface(typeface, Typeface.BOLD)
            setPadding(0, padding / 2, 0, 0)
        }
        val description = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(0, padding / 3, 0, 0)
        }
        val state = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(title, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(description, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        val params = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
        }
        addView(state, params)
        stateView = state
        stateImage = image
        stateTitle = title
        stateDescription = description
        return state
    }
}

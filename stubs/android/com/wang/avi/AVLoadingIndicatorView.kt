// Stand-in for the unserved library com.wang.avi (AVLoadingIndicatorView): only the members this app calls.
// An indeterminate spinner (the platform ProgressBar) that can be hidden.
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class AVLoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        isIndeterminate = true
    }

    /** Hides the indicator; it takes no room in the layout while hidden. */
    fun hide() {
        visibility = GONE
    }
}

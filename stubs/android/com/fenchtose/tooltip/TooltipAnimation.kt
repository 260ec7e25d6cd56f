// Stand-in for the unserved library com.fenchtose.tooltip (TooltipAnimation): only the members this app calls.
package com.fenchtose.tooltip

/**
 * How a [Tooltip] appears: [type] NONE shows it at once, any other type fades it in over
 * [duration] ms. With [hideContent] the content stays invisible until the fade has finished.
 */
class TooltipAnimation(val type: Int, val duration: Int, val hideContent: Boolean) {
    companion object {
        const val NONE = 0
    }
}

// Stand-in for the unserved library com.fenchtose.tooltip (Tooltip, Tooltip.Tip, Tooltip.Builder): only the members this app calls.
// An overlay added to a container that shows a content view in a coloured bubble next to an anchor
// view, with a tip pointing at the anchor. A tap anywhere on the overlay removes it.
package com.fenchtose.tooltip

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

@SuppressLint("ViewConstructor")
class Tooltip private constructor(
    context: Context,
    private val anchor: View,
    private val content: View,
    private val tip: Tip,
    private val autoAdjust: Boolean
) : ViewGroup(context) {

    /**
     * The tip drawn between the bubble and the anchor: [width] x [height] px (a height of 0 or less
     * means half the width), filled with [color]; [radius] px rounds the bubble's corners.
     */
    class Tip(val width: Int, val height: Int, val color: Int, val radius: Int) {
        internal val tipHeight: Int get() = if (height > 0) height else width / 2
    }

    class Builder(private val context: Context) {
        private var anchor: View? = null
        private var content: View? = null
        private var container: ViewGroup? = null
        private var tip: Tip? = null
        private var autoAdjust = false
        private var animation: TooltipAnimation? = null

        fun anchor(view: View): Builder = apply { anchor = view }
        fun content(view: View): Builder = apply { content = view }
        fun into(root: ViewGroup): Builder = apply { container = root }
        fun withTip(tip: Tip): Builder = apply { this.tip = tip }
        fun autoAdjust(autoAdjust: Boolean): Builder = apply { this.autoAdjust = autoAdjust }
        fun animate(animation: TooltipAnimation): Builder = apply { this.animation = animation }

        /** Adds the tooltip to the container (replacing one already shown there) and returns it. */
        fun show(): Tooltip {
            val root = requireNotNull(container) { "into() was not called" }
            val tooltip = Tooltip(
                context,
                requireNotNull(anchor) { "anchor() was not called" },
                requireNotNull(content) { "content() was not called" },
                tip ?: Tip(0, 0, 0, 0),
                autoAdjust
            )
            for (i in root.childCount - 1 downTo 0) {
                if (root.getChildAt(i) is Tooltip) root.removeViewAt(i)
            }
            root.addView(tooltip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            tooltip.appear(animation)
            return tooltip
        }
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = tip.color }
    private val bubble = RectF()
    private val tipPath = Path()
    private val location = IntArray(2)
    private val anchorLocation = IntArray(2)

    init {
        setWillNotDraw(false)
        translationZ = 100f
        (content.parent as? ViewGroup)?.removeView(content)
        addView(content)
    }

    private fun appear(animation: TooltipAnimation?) {
        if (animation == null || animation.type == TooltipAnimation.NONE || animation.duration <= 0) return
        if (animation.hideContent) content.visibility = View.INVISIBLE
        alpha = 0f
        animate().alpha(1f).setDuration(animation.duration.toLong()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(a: Animator) {
                content.visibility = View.VISIBLE
            }
        })
    }

    /** Removes the tooltip from its container. */
    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Cover the container as it is now laid out, so the overlay never makes it grow.
        val container = parent as? View
        val width = if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) MeasureSpec.getSize(widthMeasureSpec) else container?.width ?: 0
        val height = if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) MeasureSpec.getSize(heightMeasureSpec) else container?.height ?: 0
        val lp = content.layoutParams
        val childWidth = if (lp != null && lp.width > 0) MeasureSpec.makeMeasureSpec(minOf(lp.width, width), MeasureSpec.EXACTLY)
        else MeasureSpec.makeMeasureSpec(width, if (lp?.width == LayoutParams.MATCH_PARENT) MeasureSpec.EXACTLY else MeasureSpec.AT_MOST)
        content.measure(childWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED))
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        getLocationInWindow(location)
        anchor.getLocationInWindow(anchorLocation)
        val anchorLeft = anchorLocation[0] - location[0]
        val anchorTop = anchorLocation[1] - location[1]
        val anchorBottom = anchorTop + anchor.height
        val anchorCenter = anchorLeft + anchor.width / 2
        val w = content.measuredWidth
        val h = content.measuredHeight
        val tipHeight = tip.tipHeight

        var left = anchorCenter - w / 2
        if (autoAdjust) left = left.coerceIn(0, maxOf(0, width - w))
        // Below the anchor, unless it would run past the bottom and fits above (with autoAdjust).
        val below = !autoAdjust || anchorBottom + tipHeight + h <= height || anchorTop - tipHeight - h < 0
        val top = if (below) anchorBottom + tipHeight else anchorTop - tipHeight - h
        content.layout(left, top, left + w, top + h)

        bubble.set(left.toFloat(), top.toFloat(), (left + w).toFloat(), (top + h).toFloat())
        tipPath.reset()
        if (tip.width > 0) {
            val half = tip.width / 2f
            val cx = anchorCenter.toFloat().coerceIn(bubble.left + half, maxOf(bubble.left + half, bubble.right - half))
            val base = if (below) bubble.top else bubble.bottom
            val point = if (below) anchorBottom.toFloat() else anchorTop.toFloat()
            tipPath.moveTo(cx - half, base)
            tipPath.lineTo(cx, point)
            tipPath.lineTo(cx + half, base)
            tipPath.close()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val radius = tip.radius.toFloat()
        canvas.drawRoundRect(bubble, radius, radius, paint)
        canvas.drawPath(tipPath, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) dismiss()
        return true
    }
}

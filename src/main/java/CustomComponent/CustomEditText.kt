/*
 * An editable text field that records its compound drawables as they are set and, on a finger
 * press, tests whether the touch lands on one of them, reporting the side to a registered
 * DrawableClickListener. setCompoundDrawables stores the drawables that onTouchEvent later reads,
 * and setDrawableClickListener supplies the receiver. On ACTION_DOWN the sides are tested in the
 * order bottom, top, left, right, and the first hit decides the outcome. A top or bottom hit still
 * passes the press on to the superclass. A left or right hit, when a listener is set, cancels the
 * event and returns false.
 */
package CustomComponent

import Utils.DrawableClickListener

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent

import com.google.android.material.textfield.TextInputEditText

@Suppress(
        "RedundantVisibilityModifier",
        "DEPRECATION"
)
public class CustomEditText : TextInputEditText {
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    private var drawableRight: Drawable? = null
    private var drawableLeft: Drawable? = null
    private var drawableBottom: Drawable? = null
    private var drawableTop: Drawable? = null
    /**
     * Coordinates of the latest ACTION_DOWN in view pixels, truncated to Int; they are only
     * written and read inside onTouchEvent.
     */
    private var actionX: Int = 0
    private var actionY: Int = 0
    private var clickListener: DrawableClickListener? = null

    /**
     * A null argument leaves the stored drawable for that side unchanged, so a side that is
     * removed stays recorded here, while the superclass still receives the nulls.
     */
    override fun setCompoundDrawables(left: Drawable?, top: Drawable?,
                                      right: Drawable?, bottom: Drawable?) {
        if (left != null)
            drawableLeft = left

        if (right != null)
            drawableRight = right

        if (top != null)
            drawableTop = top

        if (bottom != null)
            drawableBottom = bottom

        super.setCompoundDrawables(left, top, right, bottom)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            actionX = event.x.toInt()
            actionY = event.y.toInt()

            // Bounds are in the drawable's own coordinates, so the touch is shifted by where the
            // view draws the drawable, centred horizontally between the compound paddings.
            val hspace = width - compoundPaddingRight - compoundPaddingLeft
            // Worked example with width 400, both compound paddings 50 and a 40-wide drawable:
            // hspace is 300 and the x shift is 50 + 130 = 180, so a touch at x 190 maps to 10.
            // With height 200, paddingBottom 10 and a 30-high drawable, y is shifted by 160.
            if (drawableBottom != null && drawableBottom!!.bounds.contains(
                            actionX - compoundPaddingLeft - (hspace - drawableBottom!!.bounds.width()) / 2,
                            actionY - (height - paddingBottom - drawableBottom!!.bounds.height()))) {
                clickListener?.onClick(DrawableClickListener.DrawablePosition.BOTTOM)
                // The listener is called with ?., so with no listener set a bottom or top hit is
                // simply handed to the superclass like any other press.
                return super.onTouchEvent(event)
            }

            if (drawableTop != null && drawableTop!!.bounds.contains(
                            actionX - compoundPaddingLeft - (hspace - drawableTop!!.bounds.width()) / 2,
                            actionY - paddingTop)) {
                clickListener?.onClick(DrawableClickListener.DrawablePosition.TOP)
                return super.onTouchEvent(event)
            }

            if (drawableLeft != null) {
                val bounds: Rect = drawableLeft!!.bounds

                // 13 dp converted to pixels and rounded to the nearest pixel, e.g. density 2.0
                // gives 26.5, which truncates to 26.
                val fuzz: Int = (13 * resources.displayMetrics.density + 0.5).toInt()
                var x = actionX
                var y = actionY

                // outside the drawable: shift the touch point back by the fuzz
                if (!bounds.contains(x, y)) {
                    // Pulling the point back by the fuzz lets a touch slightly right of or below
                    // the drawable count. A coordinate that would drop to zero or below keeps its
                    // original value.
                    x -= fuzz
                    y -= fuzz

                    if (x <= 0) {
                        x = actionX
                    }

                    if (y <= 0) {
                        y = actionY
                    }

                    // y is capped at x. For example, touch (30, 60) with fuzz 26 becomes (4, 34)
                    // and then (4, 4).
                    if (x < y) {
                        y = x
                    }
                }

                if (bounds.contains(x, y) && clickListener != null) {
                    clickListener!!.onClick(DrawableClickListener.DrawablePosition.LEFT)
                    // The event is rewritten to ACTION_CANCEL and false is returned on
                    // ACTION_DOWN, so the view does not receive the rest of that gesture.
                    event.action = MotionEvent.ACTION_CANCEL
                    return false
                }
            }

            if (drawableRight != null) {
                val bounds: Rect
                // Unlike the left side, this fuzz is a raw 13 pixels with no density scaling.
                val fuzz = 13

                bounds = drawableRight!!.bounds

                // touch point measured from the right edge, widened by the fuzz
                val x = actionX + fuzz
                var y = actionY - fuzz

                if (y <= 0) {
                    y = actionY
                }

                // Distance of the widened touch from the right edge, tested against the drawable
                // bounds as if they started at that edge. For example, width 400 and touch x 370
                // give x 383 and fromRight 17, and y 50 becomes 37.
                var fromRight = width - x
                if (fromRight <= 0) {
                    fromRight += fuzz
                }

                if (bounds.contains(fromRight, y) && clickListener != null) {
                    clickListener!!.onClick(DrawableClickListener.DrawablePosition.RIGHT)
                    event.action = MotionEvent.ACTION_CANCEL
                    return false
                }

                // When a right drawable is stored, a press that misses it ends here and goes to
                // the superclass.
                return super.onTouchEvent(event)

            }

        }

        return super.onTouchEvent(event)
    }


    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setDrawableClickListener(listener: DrawableClickListener) {
        clickListener = listener
    }

}

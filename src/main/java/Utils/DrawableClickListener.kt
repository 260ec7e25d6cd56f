package Utils

/*
 * This class provides the structure for clickable drawables.
 */

interface DrawableClickListener {
    /**
     * Called with the side of the drawable that was clicked.
     */
    fun onClick(target: DrawablePosition)

    // Side on which the clicked drawable is placed
    enum class DrawablePosition {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }
}

package LanteRia

/**
 * The tools of the photo editor's tool bar, in the order they are shown.
 */
enum class ToolType {
    /**
     * Reordering these entries reorders the tool bar and changes their ordinals.
     */
    BRUSH, TEXT, ERASER, FILTER, EMOJI, CROP, ROTATELEFT, ROTATERIGHT
}

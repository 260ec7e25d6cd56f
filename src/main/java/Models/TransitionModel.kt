package Models

/**
 * A workflow transition of a request. maxTextLength is the longest comment the transition accepts.
 */
class TransitionModel(
        val id: Int,
        val transitionName: String,
        val maxTextLength: Int = 255
)

package Utils

/**
 * Click hook of a multi-user picker field: forwards each tap to the onClick it was built with.
 */
class MultiUserClick(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        // Runs onClick on every invoke. Two quick taps run it twice.
        onClick()
    }
}

package Utils

/**
 * Click hook of a cascading-select field: forwards each tap to the onClick it was built with.
 */
class CascadeClick(private val onClick: () -> Unit) : () -> Unit {
    /**
     * Runs onClick on every invoke. Two quick taps run it twice.
     */
    override fun invoke() {
        onClick()
    }
}

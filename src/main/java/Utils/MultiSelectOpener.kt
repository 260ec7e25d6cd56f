package Utils

/**
 * Click hook of a multi-select field: forwards each tap to the onClick it was built with.
 */
class MultiSelectOpener(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        // Runs onClick on every invoke. Two quick taps run it twice.
        onClick()
    }
}

package Utils

/**
 * Click hook of a user picker field: forwards each tap to the onClick it was built with.
 */
class SingleUserClick(private val onClick: () -> Unit) : () -> Unit {
    /**
     * No state is kept, so each repeated tap calls onClick again.
     */
    override fun invoke() {
        onClick()
    }
}

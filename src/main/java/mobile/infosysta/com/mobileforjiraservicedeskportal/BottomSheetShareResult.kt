package mobile.infosysta.com.mobileforjiraservicedeskportal

/**
 * Query listener of the share dialog: stores the typed text and restarts the fragment's one-second
 * input timer, so only the last edit within that window searches for participants.
 */
class BottomSheetShareResult(private val requestFragment: RequestDetailsFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        requestFragment.searchText = text
        requestFragment.lasTextEdit = System.currentTimeMillis()
        // Nothing is scheduled before the timer exists or after the fragment is detached.
        val checker = requestFragment.inputFinishChecker ?: return
        // The pending run is removed first, so a burst of typing leaves only one search scheduled.
        requestFragment.handler?.removeCallbacks(checker)
        // With no delay set, nothing is posted, and the earlier run stays removed.
        requestFragment.handler?.postDelayed(checker, requestFragment.delay ?: return)
    }
}

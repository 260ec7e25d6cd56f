/*
 * Works like the plain refresh callback, but it first sets the fragment's isActionAvailable flag
 * to false. It then shows progress on both tabs and reloads the details.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

class BottomSheetRefreshAfterAction(private val requestFragment: RequestDetailsFragment): () -> Unit {
    override fun invoke() {
        requestFragment.isActionAvailable = false
        requestFragment.detailsInformationFragment?.handleRefreshProgress(true)
        requestFragment.detailsCommentFragment?.handleRefreshProgress(true)
        requestFragment.refreshDetailsFragment()
    }
}

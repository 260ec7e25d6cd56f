/*
 * Hides the refresh progress on the information and comment tabs, skipping any tab that is null.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

class BottomSheetStopProgress(private val requestFragment: RequestDetailsFragment): () -> Unit {
    override fun invoke() {
        requestFragment.detailsInformationFragment?.handleRefreshProgress(false)
        requestFragment.detailsCommentFragment?.handleRefreshProgress(false)
    }
}

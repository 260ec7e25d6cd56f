/*
 * Shows refresh progress on the information and comment tabs, skipping either one that is null,
 * and then asks the fragment to reload its details.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

class BottomSheetRefreshAction(private val requestFragment: RequestDetailsFragment): () -> Unit {
    override fun invoke() {
        requestFragment.detailsInformationFragment?.handleRefreshProgress(true)
        requestFragment.detailsCommentFragment?.handleRefreshProgress(true)
        requestFragment.refreshDetailsFragment()
    }
}

/*
 * Zero-argument callback that asks the fragment's detailsCommentFragment to refresh its activity
 * stream, doing nothing when that fragment is null.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

internal class RefreshActivityStreamAction(val fragment: RequestDetailsFragment)
    : Function0<Unit> {
    override fun invoke() {
        fragment.detailsCommentFragment?.refreshActivityStreamDetailsScreen()
    }
}

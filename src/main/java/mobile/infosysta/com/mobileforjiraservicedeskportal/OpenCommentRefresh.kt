/*
 * Callback that only asks the request details fragment to reload its details.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

class OpenCommentRefresh(private val requestFragment: RequestDetailsFragment): () -> Unit {
    override fun invoke() {
        requestFragment.refreshDetailsFragment()
    }
}

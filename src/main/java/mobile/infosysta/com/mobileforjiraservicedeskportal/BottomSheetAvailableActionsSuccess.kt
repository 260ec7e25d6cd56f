/*
 * Success callback that passes the untyped result straight to the fragment's available-actions
 * handler.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

class BottomSheetAvailableActionsSuccess(private val requestFragment: RequestDetailsFragment): (Any) -> Unit {
    override fun invoke(data: Any) {
        requestFragment.getAvailableActionsSuccess(data)
    }
}

/*
 * Failure callback that forwards the Fuel response, unchanged, to the request details fragment's
 * notify-failure handler.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import com.github.kittinunf.fuel.core.Response

class BottomSheetNotifyFailHandler(private val requestFragment: RequestDetailsFragment): (Response) -> Unit {
    override fun invoke(response: Response) {
        requestFragment.onNotifyFail(response)
    }
}

/*
 * Failure callback that ignores the Fuel response and tells the request details fragment that
 * loading available actions failed.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import com.github.kittinunf.fuel.core.Response

class BottomSheetAvailableActionsFail(private val requestFragment: RequestDetailsFragment): (Response) -> Unit {
    override fun invoke(response: Response) {
        requestFragment.getAvailableActionsFail()
    }
}

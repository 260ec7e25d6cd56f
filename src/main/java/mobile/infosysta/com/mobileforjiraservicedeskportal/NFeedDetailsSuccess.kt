package mobile.infosysta.com.mobileforjiraservicedeskportal

import org.json.JSONObject

/**
 * The nFeed configuration for this project and request type arrived: the form is loaded with it
 * and with the JWT that authorises the nFeed calls.
 */
class NFeedDetailsSuccess(
    private val fragment: CreateScreenFragment,
    private val jwt: String
) : (Any) -> Unit {
    override fun invoke(result: Any) {
        // A result that is not a JSONObject reaches getFields as null, still together with the
        // JWT.
        fragment.getFields(result as? JSONObject, jwt)
    }
}

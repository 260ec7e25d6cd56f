package Utils

import Models.UserInfoModel
import android.util.Base64
import org.json.JSONArray

/**
 * Small helpers of the create-request form (ScreenFields).
 */
object UtilsMethods {

    // The customer's organisations (the "organisations" array of the models call), when a screen
    // has stored them; null until then.
    var customerOrganizations: JSONArray? = null

    /**
     * The Authorization header value for the stored user: "Basic " + base64("userName:password").
     */
    fun getBasicAuth(userInfoModel: UserInfoModel?): String {
        // For userName "a" and password "b" the header is "Basic YTpi". A null model encodes just
        // ":".
        val credentials = "${userInfoModel?.userName ?: ""}:${userInfoModel?.password ?: ""}"
        // NO_WRAP keeps the value on one line, because default flags would append a line break
        // inside the header.
        return "Basic " + Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }

    fun getCustomerOrganizationsDataArray(): JSONArray? {
        return customerOrganizations
    }
}

package mobile.infosysta.com.mobileforjiraservicedeskportal

import Models.UserInfoModel
import Utils.UtilsClass
import android.content.Context

/**
 * Runs once the add-on licence check after an SSO login has passed: registers the device for push
 * notifications unless the user switched them off (on by default).
 */
class licenceCallback(
    private val activity: SSOLoginWebView,
    private val userInfo: UserInfoModel
) : () -> Unit {
    override fun invoke() {
        // A missing pref counts as on, so users who never opened the setting are registered.
        if (activity.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getBoolean("isNotificationChecked", true))
            UtilsClass(activity).registerToPushNotification(userInfo.userKey, userInfo.accountId, userInfo)
    }
}

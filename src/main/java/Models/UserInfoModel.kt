/*
 * Holds one user's connection and profile data in nullable mutable fields that start at zero,
 * empty or false. The parameterized constructor fills only the login fields, so profile fields and
 * counts are assigned later. Credentials come out in two forms: a Basic value from userName and
 * password, and a Cookie header from userCookies. clearValues nulls nearly every field, and after
 * that the cookie accessors throw.
 */
package Models

class UserInfoModel {
    var userId: Int? = 0
    var url: String? = ""
    var isNotificationEnabled: Int? = 0
    var password: String? = ""
    var userKey: String? = ""
    var userName: String? = ""
    var userAvatar: String? = ""
    var userDisplayName: String? = ""
    var userEmail: String? = ""
    var canChangePassword: Boolean? = false
    var canUpdateUser: Boolean? = false
    var allOpenRequestsCount: Int? = 0
    var pendingApprovalsCount: Int? = 0
    var approvalsCount: Int? = 0
    var notificationType: String? = ""
    var canAdministerJIRA: Boolean? = false
    var agentForPortal: Boolean? = false
    var userCookies:String? = ""
    var isCloud: Boolean? = false
    var accountId: String? = ""

    constructor()

    /**
     * Sets only these eight fields; userId, the profile fields and the counts keep their defaults.
     */
    constructor(
            userName: String,
            url: String,
            password: String,
            isNotificationEnabled: Int,
            userCookies:String = "",
            isCloud: Boolean = false,
            accountId: String? = "",
            userKey: String? = ""
    ) {
        this.url = url
        this.isNotificationEnabled = isNotificationEnabled
        this.password = password
        this.userName = userName
        this.userCookies = userCookies
        this.isCloud = isCloud
        this.accountId = accountId
        this.userKey = userKey
    }

    // Function-style reads used by the form fields, next to the properties of the same names.
    @JvmName("isCloudValue") fun isCloud(): Boolean? = isCloud
    @JvmName("getUrlValue") fun getUrl(): String? = url
    @JvmName("getUserAvatarValue") fun getUserAvatar(): String? = userAvatar
    /**
     * Reads userCookies each time it is accessed, so it follows later changes and is null after
     * clearValues.
     */
    val Cookie: String? get() = userCookies

    // base64("userName:password"), the value of a Basic Authorization header.
    fun getUserCredentials(): String = android.util.Base64.encodeToString("$userName:$password".toByteArray(), android.util.Base64.NO_WRAP)

    fun authenticationKey(): String {
        return "Cookie"
    }

    fun authenticationString(): String {
        return userCookies!!;
    }

    /**
     * Combines authenticationKey and authenticationString into one header pair, ("Cookie",
     * userCookies); it throws NullPointerException when userCookies is null.
     */
    val authentication: Pair<String, String> get() {
        return "Cookie" to userCookies!!;
    }

    /**
     * Nulls every field except userId, which keeps its last value.
     */
    fun clearValues() {
        url = null;
        isNotificationEnabled = null;
        password = null;
        userKey = null;
        userName = null;
        userAvatar = null;
        userDisplayName = null;
        userEmail = null;
        canChangePassword = null;
        canUpdateUser = null;
        allOpenRequestsCount = null;
        pendingApprovalsCount = null;
        approvalsCount = null;
        notificationType = null;
        canAdministerJIRA = null;
        agentForPortal = null;
        userCookies = null
        isCloud = null
        accountId = null
    }
}

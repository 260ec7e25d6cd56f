package Utils

import Models.UserInfoModel

/**
 * Saves the profile that UtilsClass.setUserData filled from the server's "user" model into the
 * stored user row. Blocking: callers run it off the main thread.
 */
object BaseAppWebService {

    fun setUserData(db: UserInfoInterface, userInfoModel: UserInfoModel?) {
        // A null model is ignored and nothing is written.
        if (userInfoModel != null) db.updateUser(userInfoModel)
    }
}

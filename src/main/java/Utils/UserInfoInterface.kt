package Utils

import Models.UserInfoModel

/**
 * The DAO of the one-row user_info table. Room's generated UserInfoInterface_Impl implements it:
 * insertUser is INSERT OR ABORT, delete and updateUser match the row by userId, and getUser reads
 * the first row (null when the table is empty).
 */
interface UserInfoInterface {

    /**
     * Under ABORT, inserting a user whose key is already stored fails instead of replacing the
     * row. Use updateUser for changes.
     */
    fun insertUser(vararg users: UserInfoModel)

    fun delete(user: UserInfoModel)

    fun updateUser(user: UserInfoModel)

    fun getUser(): UserInfoModel?
}

/*
 * Anko async block that writes userInfoModel to the database through updateUser; the model must be
 * non-null or the !! throws.
 */
package Utils

import Models.UserInfoModel

import org.jetbrains.anko.AnkoAsyncContext

internal class SetUserDataTask(private val db: UserInfoInterface, private val userInfoModel: UserInfoModel?) : (AnkoAsyncContext<UtilsClass.Companion>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<UtilsClass.Companion>) {
        db.updateUser(userInfoModel!!)
    }
}

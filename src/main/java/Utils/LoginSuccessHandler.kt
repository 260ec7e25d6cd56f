/*
 * Completes a login once its result arrives: it hides the keyboard, marks the user as logged in,
 * builds a UserInfoModel from the constructor arguments, the stored "headerCookies" value and the
 * result's "user" object, then saves it and checks the licence in the background. It also copies
 * the credentials into the application object and calls onLoginSuccess. An exception thrown in the
 * UI-thread steps is logged and reported through onLoginException instead.
 */
package Utils

import Models.UserInfoModel

import android.content.Context
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.room.Room

import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass

import org.jetbrains.anko.doAsync
import org.json.JSONObject

/**
 * Implementing (Any) -> Unit lets an instance be passed straight to code expecting a one-argument
 * callback.
 */
class LoginSuccessHandler(
    private val activity: AppCompatActivity,
    private val onLoginException: () -> Unit,
    private val userName: String,
    private val baseUrl: String,
    private val password: String,
    private val utilsClass: UtilsClass,
    private val onLoginSuccess: () -> Unit
) : (Any) -> Unit {
    override fun invoke(result: Any) {
        activity.runOnUiThread {
            try {

                val imm = activity.applicationContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                //Find the currently focused view, so we can grab the correct window token from it.
                val view = activity.currentFocus
                // currentFocus can be null, in which case a null window token is passed.
                imm.hideSoftInputFromWindow(view?.windowToken, 0)

                activity.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit().run {
                    putBoolean("isLoggedUser", true)
                    apply()
                }
                val uii = Room.databaseBuilder(activity, AppDatabase::class.java, "user_info").build().userDao()

                // A result that is not a JSONObject throws here and goes to the catch block; a
                // missing "user" object leaves accountId and key null.
                val userJson = (result as JSONObject).optJSONObject("user")
                val userModel = UserInfoModel(
                    userName,
                    baseUrl,
                    password,
                    1,
                    activity.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getString("headerCookies", "")!!,
                    baseUrl.indexOf("atlassian.net") != -1,
                    userJson?.optString("accountId", ""),
                    userJson?.optString("key", "")
                )
                // The row is deleted before it is inserted again. Push registration runs only when
                // "isNotificationChecked" is true, which is also the default.
                utilsClass.doAsync {
                    uii.delete(userModel)
                    uii.insertUser(userModel)
                    UtilsClass(activity).checkLicence(onSuccess = {
                    if (activity.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getBoolean("isNotificationChecked", true))
                        UtilsClass(activity).registerToPushNotification(
                            userModel.userKey,
                            userModel.accountId,
                            uii.getUser()!!
                        )
                },userInfoModel = uii.getUser()!!, db = uii) }

                (activity.application as GlobalVariableClass).run {
                    // These values are set before onLoginSuccess runs, while the background
                    // database work may still be running.
                    setUserAuthentication(userModel.authentication)
                    setBaseUrl(this@LoginSuccessHandler.baseUrl)
                    setIsCloud(this@LoginSuccessHandler.baseUrl.indexOf("atlassian.net") != -1)
                    setUserName(this@LoginSuccessHandler.userName)
                    setUserPassword(password)
                }


                onLoginSuccess()
            } catch (e: Exception) {

                UtilsClass.writeLogs(activity, "", "authenticateUser", null, false, null, e)
                val lfc = LogFileClass(activity)
                lfc.error("======> authenticateUser Exception")
                lfc.exception(e)
                lfc.error("======> authenticateUser Exception")
                onLoginException.invoke()
            }
        }
    }
}

/*
 * Writes the state a completed login leaves behind: the session preferences, the user's row in the
 * Room database and the session values on the application object. It then returns the stored row.
 * Library singletons are cleared first through Screens.freshProcess, so each test's login starts
 * as in a new process.
 */
package app

import Models.UserInfoModel
import Utils.AppDatabase
import android.content.Context
import androidx.room.Room
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

/**
 * A logged-in customer, stored the way LoginSuccessHandler stores one (prefs, the user row, the
 * application's session values), for the tests of the jobs that start after login.
 */
object Session {
    fun logIn(server: StandInServer, userName: String = StandInServer.USER): UserInfoModel {
        Screens.freshProcess()
        val app = RuntimeEnvironment.getApplication() as GlobalVariableClass
        val cookie = server.sessionCookie(userName)
        app.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit()
            .putBoolean("isLoggedUser", true).putString("baseUrl", server.url)
            .putString("headerCookies", cookie).putString("jiraVersion", "5.4.0").commit()
        // The !! fails at once if the server has no user by this name.
        val user = server.data.user(userName)!!
        val model = UserInfoModel(userName, server.url, StandInServer.PASSWORD, 1, cookie, false, "", user.key)
        val dao = Room.databaseBuilder(app, AppDatabase::class.java, "user_info").allowMainThreadQueries().build().userDao()
        dao.delete(model)
        dao.insertUser(model)
        app.setUserAuthentication(model.authentication)
        app.setBaseUrl(server.url)
        app.setIsCloud(false)
        app.setUserName(userName)
        app.setUserPassword(StandInServer.PASSWORD)
        // getUser() is read back after the insert, so the returned model is the one stored.
        return dao.getUser()!!
    }
}

package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.AppDatabase
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.room.Room
import mobile.infosysta.com.mobileforjiraservicedeskportal.databinding.ActivitySplashScreenBinding

/**
 * The launcher, and the screen every restart goes through (logout, language change, a tapped push
 * with "issueKey"/"portalId"). A logged-in user (pref "isLoggedUser" and a stored user row) gets the
 * session restored into GlobalVariableClass and goes to the dashboard; anyone else goes to the URL
 * screen. The extras are passed on either way.
 */
class HandleRedirectionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivitySplashScreenBinding.inflate(layoutInflater).root)

        // The pref alone is not enough: without a stored user row, the user goes to the URL
        // screen.
        val isLoggedUser = getSharedPreferences("myPreferences", MODE_PRIVATE).getBoolean("isLoggedUser", false)
        // One small read of the single user row, so the splash decides at once.
        val user = if (isLoggedUser) Room.databaseBuilder(this, AppDatabase::class.java, "user_info")
            .allowMainThreadQueries().build().userDao().getUser() else null

        val intent = if (user != null) {
            (application as GlobalVariableClass).run {
                setUserAuthentication(user.authentication)
                setBaseUrl(user.url)
                // isCloud in the row may be null; null counts as not cloud.
                setIsCloud(user.isCloud == true)
                setUserName(user.userName)
                setUserPassword(user.password)
            }
            Intent(this, DashboardActivity::class.java)
        } else {
            Intent(this, ValidateURLActivity::class.java)
        }
        // The extras are copied even when absent, so the next screen gets null for a missing key.
        intent.putExtra("issueKey", this.intent.getStringExtra("issueKey"))
        intent.putExtra("portalId", this.intent.getStringExtra("portalId"))
        startActivity(intent)
        // finish takes the splash off the back stack, so Back never returns to it.
        finish()
    }
}

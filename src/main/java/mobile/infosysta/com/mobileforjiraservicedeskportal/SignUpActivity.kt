/*
 * Checks the three fields on the device, posts them as one JSON body to the portal's customer
 * signup endpoint, and on any 2xx status passes the same email and password to UtilsClass.doLogin.
 * The progress bar shows from the post onward. The failed post and each doLogin callback hide it
 * again, and the validation failures return before it is shown. View changes made from the network
 * callbacks go through runOnUiThread.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.DrawableClickListener
import Utils.LogFileClass
import Utils.UtilsClass
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.github.kittinunf.fuel.httpPost
import mobile.infosysta.com.mobileforjiraservicedeskportal.databinding.ActivitySignUpBinding
import org.json.JSONObject

/**
 * Signs a new customer up on the portal (full name, email, password), then logs in with the same
 * email and password and opens the dashboard. Started from the login screen with "baseURL",
 * "issueKey" and "portalId"; "login" goes back there.
 */
class SignUpActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySignUpBinding
    /**
     * The three extras from the starting intent. getStringExtra returns null for a missing one, so
     * the empty defaults do not survive onCreate. issueKey and portalId are only forwarded to the
     * dashboard.
     */
    private var baseURL: String? = ""
    private var issueKey: String? = ""
    private var portalId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignUpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        baseURL = intent.getStringExtra("baseURL")
        issueKey = intent.getStringExtra("issueKey")
        portalId = intent.getStringExtra("portalId")

        binding.pbIndicator.visibility = View.GONE
        // The field starts hidden, so the icon starts as show_password; the click listener below
        // keeps the icon and the input type in step.
        binding.tietPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_password, 0)

        binding.bSignUp.setOnClickListener { signUp() }
        binding.mpLogin.setOnClickListener { signUp() }
        // The keyboard's Done action on the password field submits like the button. Other actions
        // return false, so their default handling still runs.
        binding.tietPasswordEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                signUp()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // The eye icon shows or hides the password, as on the login screen.
        binding.tietPasswordEditText.setDrawableClickListener(object : DrawableClickListener {
            override fun onClick(target: DrawableClickListener.DrawablePosition) {
                if (target == DrawableClickListener.DrawablePosition.RIGHT) {
                    // Exactly TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD (1 or 128 = 129)
                    // means hidden: it switches to plain text (1) and the icon to hide_password.
                    // Any other type is set back to 129.
                    if (binding.tietPasswordEditText.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        binding.tietPasswordEditText.inputType = InputType.TYPE_CLASS_TEXT
                        binding.tietPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hide_password, 0)
                    } else {
                        binding.tietPasswordEditText.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        binding.tietPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_password, 0)
                    }
                }
            }
        })

        // Finishing returns to the screen below, the login screen that started this one.
        binding.tvLogin.setOnClickListener { finish() }
    }

    private fun signUp() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocus?.windowToken, 0)

        // Name and email are trimmed, so a field of spaces counts as empty; the password is taken
        // as typed, spaces included.
        val fullName = binding.tietFullNameEditText.text.toString().trim()
        val email = binding.tietEmailEditText.text.toString().trim()
        val password = binding.tietPasswordEditText.text.toString()

        if (fullName.isEmpty() || email.isEmpty() || password.isEmpty()) {
            showAlert(R.string.allFieldsAreRequired)
            return
        }
        if (!UtilsClass.isValidEmail(email)) {
            showAlert(R.string.enterValidEmail)
            return
        }

        binding.pbIndicator.visibility = View.VISIBLE
        "$baseURL/servicedesk/customer/user/signup".httpPost()
            .header(mapOf("Content-Type" to "application/json"))
            .body(JSONObject().put("email", email).put("fullname", fullName).put("password", password).toString())
            .response { _, response, _ ->
                runOnUiThread {
                    // Any status from 200 to 299 counts as signed up; the body is not read.
                    if (response.statusCode in 200..299) {
                        logIn(email, password)
                    } else {
                        LogFileClass(this).error("======> signUp failed ${response.statusCode}")
                        binding.pbIndicator.visibility = View.GONE
                        // A status of -1, which Fuel gives when no response arrived, shows the
                        // connection message; any other status, such as 400, shows the general
                        // error.
                        showAlert(if (response.statusCode == -1) R.string.unableToConnect else R.string.error_msg)
                    }
                }
            }
    }

    // The new account logs in like the login screen does, and the dashboard replaces every screen.
    private fun logIn(email: String, password: String) {
        // Needs the "baseURL" extra: the !! throws if the starting intent had none. Each of the
        // four callbacks hides the progress bar. Only the first opens the dashboard, and only the
        // third, which gets the response, shows the login failure.
        UtilsClass().doLogin(this, "SignUpActivity-login", baseURL!!, email, password,
            {
                runOnUiThread { binding.pbIndicator.visibility = View.GONE }
                val intent = Intent(this, DashboardActivity::class.java)
                intent.putExtra("issueKey", issueKey)
                intent.putExtra("portalId", portalId)
                startActivity(intent)
                // Closes this screen and those below it in the task, so back from the dashboard
                // does not return to sign-up or login.
                finishAffinity()
            },
            {
                runOnUiThread { binding.pbIndicator.visibility = View.GONE }
            },
            { response ->
                runOnUiThread {
                    binding.pbIndicator.visibility = View.GONE
                    UtilsClass.failToLogin(response, this)
                }
            },
            {
                runOnUiThread { binding.pbIndicator.visibility = View.GONE }
            })
    }

    /**
     * message is a string resource id; the dialog has only an OK button.
     */
    private fun showAlert(message: Int) {
        val builder = MaterialDialog(this)
        builder.cornerRadius(10F)
        builder.title(R.string.alert)
        builder.message(message)
        builder.positiveButton(R.string.ok)
        builder.show()
    }
}

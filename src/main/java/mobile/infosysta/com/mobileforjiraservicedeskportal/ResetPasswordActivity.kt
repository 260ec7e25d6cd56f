/*
 * Lets the user request a password reset, sending an email address for a cloud site or a username
 * otherwise. onCreate reads the base URL and a prefilled user name from the intent and sets the
 * field's hint and icon for the two cases. It also routes the keyboard action and the button to
 * doResetAction. doResetAction checks the field, and when the check passes, resetPassword posts a
 * JSON body through UtilsClass.doPromise and updates the progress bar and toast on the UI thread.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.UtilsClass
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONObject

class ResetPasswordActivity : AppCompatActivity() {
    /**
     * Both strings come from the launching intent and are set to null in onDestroy.
     */
    private var baseURL: String? = ""
    private var isCloud: Boolean = false
    private var userName: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        baseURL = intent.getStringExtra("baseURL")
        userName = intent.getStringExtra("userName")
        // A base URL containing the cloud host name selects the cloud flow, which takes an email
        // instead of a username.
        isCloud = baseURL!!.indexOf("atlassian.net") != -1
        if(baseURL != null) {
            if(isCloud == true) {
                findViewById<TextInputEditText>(R.id.tiet_userNameEditText).hint = getString(R.string.enterEmailResetPassword)
                findViewById<TextInputEditText>(R.id.tiet_userNameEditText).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.email, 0)
            }
            else {
                findViewById<TextInputEditText>(R.id.tiet_userNameEditText).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_login, 0)
                findViewById<TextInputEditText>(R.id.tiet_userNameEditText).hint = getString(R.string.userName)
            }
        }
        // The field is prefilled only with a non-empty name, so the hint stays visible otherwise.
        if(userName != null && userName!!.isNotEmpty()) {
            findViewById<TextInputEditText>(R.id.tiet_userNameEditText).setText(userName)
        }

        // Next and Done both submit after hiding the keyboard; any other action returns false so
        // the default handling applies.
        findViewById<TextInputEditText>(R.id.tiet_userNameEditText).setOnEditorActionListener { v, actionId, _ ->
            val inputManager: InputMethodManager = applicationContext.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)

            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    doResetAction()
                    return@setOnEditorActionListener true
                }
                EditorInfo.IME_ACTION_DONE -> {
                    doResetAction()
                    return@setOnEditorActionListener true
                }
                else -> {
                    return@setOnEditorActionListener false
                }
            }
        }

        findViewById<Button>(R.id.b_recoverPassword).setOnClickListener {
            doResetAction()
        }
    }

    private fun doResetAction() {
        if (findViewById<TextInputEditText>(R.id.tiet_userNameEditText).text.toString().isNotEmpty()) {
            // The same cloud-host test as onCreate, applied to the current baseURL: only the cloud
            // flow requires a valid email format, while the username flow accepts any non-empty
            // text.
            if (baseURL?.indexOf("atlassian.net") != -1) {
                if (UtilsClass.isValidEmail(findViewById<TextInputEditText>(R.id.tiet_userNameEditText).text.toString())) {
                    resetPassword()
                } else {
                    val alertMaterialDesign = MaterialDialog(this)
                    alertMaterialDesign.cornerRadius(10F)
                    alertMaterialDesign.title(R.string.alert)
                    alertMaterialDesign.message(R.string.enterValidEmail)
                    alertMaterialDesign.positiveButton(R.string.ok)
                    alertMaterialDesign.show()
                }
            } else {
                resetPassword()
            }
        } else {
            // An empty field shows an alert and sends nothing.
            val alertMaterialDesign = MaterialDialog(this)
            alertMaterialDesign.cornerRadius(10F)
            alertMaterialDesign.title(R.string.alert)
            alertMaterialDesign.message(R.string.allFieldsAreRequired)
            alertMaterialDesign.positiveButton(R.string.ok)
            alertMaterialDesign.show()
        }
    }

    private fun resetPassword() {
        // The indicator is hidden again in both the success and the failure callback.
        findViewById<ProgressBar>(R.id.pb_indicator)?.visibility = View.VISIBLE
        val resetPasswordClass = UtilsClass()
        // Cloud sites reset through the account service, passing the site's login page as the
        // continue target; other sites post to the customer portal's forgot-password path under
        // the base URL.
        val resetPasswordUrl = if(isCloud == true) {
            "https://id.atlassian.com/rest/resetpassword?application=jira&continue=${this.baseURL}/login?redirectCount=1&application=jira&application=jira"
        }
        else {
            "${this.baseURL}/servicedesk/customer/user/forgotpassword"
        }
        val headerMap: Map<String, String> = mapOf("Content-Type" to "application/json")
        // The body is a one-field JSON object, e.g. {"email": "<field text>"} for cloud or
        // {"username": "<field text>"} otherwise.
        val userNameValue: String = (
            if(isCloud == true) {
                JSONObject().put("email", findViewById<TextInputEditText>(R.id.tiet_userNameEditText).text.toString()).toString()
            }
            else {
                JSONObject().put("username", findViewById<TextInputEditText>(R.id.tiet_userNameEditText).text.toString()).toString()
            })
        // View changes in both callbacks go through runOnUiThread, so they run on the main thread
        // whichever thread delivers the result.
        resetPasswordClass.doPromise(this, headerMap, "ResetPassword", resetPasswordUrl, "POST", "none", dataBodyString = userNameValue)
            .success {
                runOnUiThread {
                    findViewById<ProgressBar>(R.id.pb_indicator)?.visibility = View.GONE
                    Toast.makeText(this, getString(R.string.resetPasswordConfirmationMessage), Toast.LENGTH_LONG)
                        .show()
                }
            }
            .fail {
                runOnUiThread {
                    findViewById<ProgressBar>(R.id.pb_indicator)?.visibility = View.GONE
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()

        baseURL = null
        userName = null
    }
}

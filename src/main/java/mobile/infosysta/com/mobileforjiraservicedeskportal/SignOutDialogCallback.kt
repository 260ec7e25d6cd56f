/*
 * Logs the user out; dataObject must be non-null, because the !! operator throws otherwise.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.UtilsClass
import com.afollestad.materialdialogs.MaterialDialog

class SignOutDialogCallback(private val fragment: SettingsFragment) : (MaterialDialog) -> Unit {
    override fun invoke(p1: MaterialDialog) {
        UtilsClass.logoutUser(fragment.activity, fragment.dataObject!!)
    }
}

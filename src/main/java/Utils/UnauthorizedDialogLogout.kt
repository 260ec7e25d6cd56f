/*
 * Dismisses the given dialog, then logs the user out through UtilsClass; the context must be an
 * AppCompatActivity or the cast throws.
 */
package Utils

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog

class UnauthorizedDialogLogout(private val context: Context) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        it.dismiss()
        UtilsClass.logoutUser(context as AppCompatActivity)
    }
}

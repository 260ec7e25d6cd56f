package mobile.infosysta.com.mobileforjiraservicedeskportal

import com.afollestad.materialdialogs.MaterialDialog

/**
 * The language-not-supported dialog was dismissed without a button: same as "Cancel", the app
 * restarts to apply the saved translation language.
 */
class LanguageDialogCancelAction(private val fragment: SettingsFragment) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        // The dialog argument is ignored, so dismissing and cancelling end the same way.
        fragment.restartActivity()
    }
}

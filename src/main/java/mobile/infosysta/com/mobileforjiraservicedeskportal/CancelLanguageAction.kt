package mobile.infosysta.com.mobileforjiraservicedeskportal

import com.afollestad.materialdialogs.MaterialDialog

/**
 * "Cancel" in the language-not-supported dialog: the translation language is already saved, so
 * the app restarts to apply it, as after a supported choice; the app language stays as it was.
 */
class CancelLanguageAction(private val fragment: SettingsFragment) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        // This is the same restart as after a supported choice, and the dialog argument is not
        // used.
        fragment.restartActivity()
    }
}

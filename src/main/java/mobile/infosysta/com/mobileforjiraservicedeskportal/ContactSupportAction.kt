package mobile.infosysta.com.mobileforjiraservicedeskportal

import com.afollestad.materialdialogs.MaterialDialog

/**
 * "Contact support" in the language-not-supported dialog: opens the support email, with the
 * chosen language in the subject.
 */
class ContactSupportAction(
    private val fragment: SettingsFragment,
    private val language: String,
    private val languageCode: String
) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        // The subject reads, for example, "<localized text>: French (fr)", from the language name
        // and code passed in.
        fragment.sendEmail("${fragment.getString(R.string.languageNotSupported)}: $language ($languageCode)")
    }
}

/*
 * Saves the chosen translation language code to the "myPreferences" shared preferences, then tries
 * to switch the app language to match it. The code's prefix is looked up in
 * BuildConfig.supportedLanguageCode; if it is found, the fragment's language is set, otherwise an
 * alert offering support or cancel is shown on the UI thread.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel

class SetTranslationLanguageCallback(
    private val fragment: SettingsFragment,
    private val languageCode: String,
    private val language: String,
    private val onDone: () -> Unit
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        val prefs = fragment.requireActivity().getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
        val edit = prefs.edit()

        edit.putString("translationSelectedLanguage", languageCode)
        edit.apply()

        // Set application language to selected language
        val codeWithoutCountry = languageCode.split("_")
        // The prefix before any underscore is used, so "pt_BR" is looked up as "pt"; indexOf gives
        // -1 when it is absent.
        val languageIndex = BuildConfig.supportedLanguageCode.indexOf(codeWithoutCountry[0])

        if (languageIndex != -1) {
            fragment.setAppLanguage(languageIndex)
        } else {
            fragment.activity?.runOnUiThread { showDialog() }
        }
        // Runs on both paths, but it is skipped if the fragment no longer has an activity.
        fragment.activity?.runOnUiThread { onDone() }
    }

    private fun showDialog() {
        MaterialDialog(fragment.requireContext()).show {
            cornerRadius(10f)
            title(R.string.alert)
            message(R.string.languageNotSupported)
            positiveButton(
                R.string.contactSupport,
                click = ContactSupportAction(fragment, language, languageCode)
            )
            negativeButton(R.string.cancel, click = CancelLanguageAction(fragment))
            onCancel(LanguageDialogCancelAction(fragment))
        }
    }
}

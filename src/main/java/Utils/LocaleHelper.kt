package Utils

import android.content.Context
import java.util.Locale

/**
 * Applies the app language (a code of BuildConfig.supportedLanguageCode) to a context's
 * resources, in place, so strings load in that language.
 */
object LocaleHelper {

    // Called from attachBaseContext, before the activity reads any resource.
    fun onAttach(context: Context, language: String): Context {
        return setLocale(context, language)
    }

    @Suppress("DEPRECATION")
    fun setLocale(context: Context, language: String): Context {
        val resources = context.resources
        val configuration = resources.configuration
        // Changes the resources' own Configuration in place. Locale(language) takes a bare code
        // such as "de".
        configuration.setLocale(Locale(language))
        // Updates this context's resources. The same context is returned, not a new one.
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }
}

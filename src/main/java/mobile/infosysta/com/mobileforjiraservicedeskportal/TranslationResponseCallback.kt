/*
 * Logs the url and response in the background with doAsync and posts onDone to the UI thread
 * without waiting, so onDone can run before logging finishes.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.UtilsClass
import com.github.kittinunf.fuel.core.Response
import org.jetbrains.anko.doAsync

class TranslationResponseCallback(
    private val fragment: SettingsFragment,
    private val url: String,
    private val onDone: () -> Unit
) : (
    Response
) -> Unit {
    override fun invoke(response: Response) {
        fragment.doAsync {
            UtilsClass.writeLogs(fragment.context, url, "Settings", response, false)
        }
        fragment.activity?.runOnUiThread { onDone() }
    }
}

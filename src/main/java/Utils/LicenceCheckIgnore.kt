package Utils

import com.github.kittinunf.fuel.core.Response

/**
 * Callback that accepts a licence check result and drops it, so nothing happens on success or
 * failure.
 */
object LicenceCheckIgnore : (String, Response?) -> Unit {

    override fun invoke(ignored: String, response: Response?) {
        // The licence check result is intentionally not handled.
    }
}

/*
 * Download destination callback that returns a new empty temporary file, named from the prefix and
 * suffix, on every call.
 */
package Utils

import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import java.io.File

internal class UtilsClassDoPromise14(
    private val downloadPrefix: String,
    private val downloadSuffix: String) : Function2<Response, Request, File> {

    override fun invoke(response: Response, request: Request): File {
        // createTempFile throws IllegalArgumentException if the prefix is shorter than three
        // characters.
        return File.createTempFile(downloadPrefix, downloadSuffix)
    }
}

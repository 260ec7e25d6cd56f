package Utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads an image with the user's authentication header (for avatars that Picasso could not
 * load without it). Blocking: callers run it off the main thread. The three-argument form
 * downloads at once and hands the bitmap (null on failure) to onBitmap.
 */
class HttpURLConnectionCustomClass(private val url: URL, private val authentication: Pair<String, String>) {

    constructor(url: URL, authentication: Pair<String, String>, onBitmap: (Bitmap?) -> Unit) : this(url, authentication) {
        // Downloads inside the constructor, so building this blocks until the download ends.
        onBitmap(getBitmap())
    }

    fun getBitmap(): Bitmap? {
        val connection = url.openConnection() as HttpURLConnection
        try {
            // first is the header name and second its value, for example the Authorization header.
            connection.setRequestProperty(authentication.first, authentication.second)
            connection.doInput = true
            connection.connect()
            // Any status other than 200, such as 204 or 404, gives null.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            // decodeStream gives null for data it cannot decode. Connection errors are thrown to
            // the caller rather than returning null.
            return connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } finally {
            // In finally, so the connection is released on exceptions too.
            connection.disconnect()
        }
    }
}

package app

import android.graphics.PixelFormat
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Test helpers: wait for the app's background work and read what a screen shows. */
object Screens {
    /**
     * Robolectric gives each test a fresh application but keeps the library singletons of the one
     * class loader: drop those that hold an earlier test's context or folders, as a new process would.
     */
    fun freshProcess() {
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        androidx.localbroadcastmanager.content.LocalBroadcastManager::class.java.getDeclaredField("mInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Idles the main looper until [done] holds (the app's network calls answer on other threads). */
    fun waitFor(timeoutSeconds: Long = 10, done: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds)
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.nanoTime() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Runs [check] on the activity as the system rebuilds it from [screen]'s saved state (after a rotation); [screen] goes on as it was. */
    fun <T : android.app.Activity> rebuilt(screen: org.robolectric.android.controller.ActivityController<T>, check: (T) -> Unit) {
        val state = android.os.Bundle()
        screen.pause().saveInstanceState(state).resume()
        check(org.robolectric.Robolectric.buildActivity(screen.get().javaClass, screen.get().intent).setup(state).get())
    }

    /** Whether [root], a screen added over another, hides what lies beneath and takes the taps that fall on it. */
    fun coversBelow(root: View): Boolean = root.isClickable && root.background?.opacity == PixelFormat.OPAQUE

    /** The texts of the visible TextViews (buttons and fields included) under [view], in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

package app

import android.content.Intent
import mobile.infosysta.com.mobileforjiraservicedeskportal.HandleRedirectionActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.ValidateURLActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * The README's start command: the stand-in server, then the launcher under Robolectric. A new user
 * is sent to the URL screen; this prints what that screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun launcherOpensTheUrlScreen() {
        val server = StandInServer().start()
        try {
            // No stored login here, so the launcher must start the URL screen.
            val launcher = Robolectric.buildActivity(HandleRedirectionActivity::class.java).setup().get()
            val next = shadowOf(launcher).nextStartedActivity
            assertEquals(ValidateURLActivity::class.java.name, next.component?.className)
            // The launcher finishes itself after handing over.
            assertTrue(launcher.isFinishing)

            // A copy of the started intent becomes the URL screen's intent.
            val screen = Robolectric.buildActivity(ValidateURLActivity::class.java, Intent(next)).setup().get()
            // A condition that always holds: this idles the main looper once, so posted work runs
            // before the texts are read.
            Screens.waitFor { true }
            val texts = Screens.texts(screen.window.decorView)
            println("Stand-in server: ${server.url} (log in as ${StandInServer.USER} / ${StandInServer.PASSWORD})")
            println("Launcher -> ${screen.javaClass.simpleName}, the screen shows:")
            texts.forEach { println("  $it") }
            // Checks that the send-log-file link is among the visible texts.
            assertTrue(texts.contains(screen.getString(mobile.infosysta.com.mobileforjiraservicedeskportal.R.string.layout_sendLogFile)))
        } finally {
            server.stop()
        }
    }
}

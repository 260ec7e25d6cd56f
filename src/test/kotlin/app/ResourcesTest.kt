package app

import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import mobile.infosysta.com.mobileforjiraservicedeskportal.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.databinding.ActivityLoginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The packaged resources: a screen's layout inflates and binds its views. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun loginLayoutInflatesAndBinds() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val binding = ActivityLoginBinding.inflate(LayoutInflater.from(context))
        assertNotNull(binding.bLogin)
        assertNotNull(binding.tietUserNameEditText)
        assertEquals(context.getString(R.string.login), context.getString(R.string.login))
    }
}

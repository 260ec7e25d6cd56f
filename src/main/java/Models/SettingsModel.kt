package Models

/**
 * A row of the settings list. isChecked is the switch state of the notification row (non-zero is
 * on). event runs on a tap with three callbacks: started, finished, failed.
 */
class SettingsModel(
        val itemImage: Int,
        val titleText: String,
        val isChecked: Int = 0,
        val event: (() -> Unit, () -> Unit, () -> Unit) -> Unit = SettingsNoOpCallbacks
)

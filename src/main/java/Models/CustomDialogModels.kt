package Models

/**
 * One row of the custom select dialog. avatar is an image URL (empty for none) and avatarResId a
 * drawable resource (0 for none).
 */
class CustomDialogModels(
        val id: String?,
        val name: String?,
        val avatar: String? = "",
        val avatarResId: Int = 0
)

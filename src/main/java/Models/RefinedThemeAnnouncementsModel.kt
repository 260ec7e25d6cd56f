package Models

/**
 * An announcement of the refined theme. Also stored with Gson; isHidden is set once the user has
 * closed it.
 */
class RefinedThemeAnnouncementsModel(
        val announcementId: Int,
        val announcementContent: String,
        val announcementType: String,
        val isCloseable: Boolean
) {
    /**
     * A body property, so it starts false. Gson still writes and reads it with the other fields.
     */
    var isHidden: Boolean = false
}

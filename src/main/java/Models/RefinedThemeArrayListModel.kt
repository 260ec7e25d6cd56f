package Models

/**
 * The stored list of announcements (written and read back with Gson).
 */
class RefinedThemeArrayListModel(
        val announcementSavedItems: ArrayList<RefinedThemeAnnouncementsModel>
)

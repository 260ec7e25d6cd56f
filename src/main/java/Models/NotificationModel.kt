package Models

/**
 * One entry of the notifications list. date is the raw value from the server (epoch millis or
 * text) and avatar the action maker's avatar URL. readeMessage is set once the entry was opened.
 */
class NotificationModel(
        val issueKey: String,
        val notificationTitle: String,
        val notificationMessage: String,
        val date: String,
        val avatar: String,
        val portalId: String
) {
    /**
     * Starts false on every new model. Only this flag changes after construction.
     */
    var readeMessage: Boolean = false
}

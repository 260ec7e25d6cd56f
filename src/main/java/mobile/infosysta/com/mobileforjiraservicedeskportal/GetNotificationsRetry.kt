package mobile.infosysta.com.mobileforjiraservicedeskportal

/**
 * Retry action given to the error handler: loads the same page of notifications again.
 */
class GetNotificationsRetry(
    private val fragment: NotificationFragment,
    private val showMoreData: Boolean
) : () -> Unit {
    override fun invoke() {
        // The flag of the failed call is passed back unchanged.
        fragment.getNotifications(showMoreData)
    }
}

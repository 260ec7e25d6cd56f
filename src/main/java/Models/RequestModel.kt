package Models

/**
 * A row of the requests list.
 */
class RequestModel(
        val issueKey: String,
        val portalId: Int,
        val summary: String,
        val status: String,
        val requestTypeAvatar: String,
        val reporterDisplayName: String,
        val isResolved: Boolean,
        val requestTypeName: String
)

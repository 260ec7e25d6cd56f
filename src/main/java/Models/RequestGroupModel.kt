package Models

/**
 * A header row of the request types list: a group name, or a description that replaces it, and an
 * optional background color ("#RRGGBB", empty for none).
 */
class RequestGroupModel(
        val requestGroupName: String = "",
        val requestDescription: String = "",
        val backgroundColor: String = ""
)

package Models

/**
 * A user found by the participants search. id is numeric when the server gives one, otherwise
 * text.
 */
class ShareWithParticipantsModel(
        val id: Any,
        val displayName: String,
        val avatar: String
)

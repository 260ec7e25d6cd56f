package Models

import org.json.JSONObject

/**
 * A user (or an Insight object) offered by the pickers. mediaObject, when present, tells where the
 * avatar is fetched with a media token.
 */
class PersonModel(
        val userId: String,
        val userName: String,
        val userEmail: String,
        val userAvatar: String,
        val mediaObject: JSONObject? = null
)

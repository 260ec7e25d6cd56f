package Models

import org.json.JSONObject

/**
 * A request type row. data is the request type object as the server sent it.
 */
class RequestListModel(
        val requestId: Int,
        val title: String,
        val description: String?,
        val requestImage: String,
        val portalId: Int,
        val serviceDeskId: Int,
        val data: JSONObject
)

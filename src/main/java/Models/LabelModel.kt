package Models

import org.json.JSONArray

/**
 * A label suggestion and the suggestions array it came from.
 */
class LabelModel(
        val label: String,
        val data: JSONArray
)

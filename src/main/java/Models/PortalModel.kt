package Models

import org.json.JSONArray

/**
 * A row of the portals list. portalType is the row kind ("item", "section", "navhighlight",
 * "navcontent", or empty for a plain portal), portalItemType the kind of an "item" ("link" or a
 * portal), portalLinkUrl the address of a link and portalChildren the rows one level down.
 */
class PortalModel(
        val portalID: Int,
        val portalTitle: String,
        val portalAvatar: String,
        val portalKey: String,
        val portalItemType: String = "",
        val portalType: String = "",
        val portalLinkUrl: String = "",
        val portalChildren: JSONArray? = null
)

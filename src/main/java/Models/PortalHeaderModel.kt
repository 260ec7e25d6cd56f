package Models

/**
 * The header row of the portals list. When the help center has several sites, isSite is set and
 * siteData holds their (key, name) pairs.
 */
class PortalHeaderModel(
        var portalName: String,
        val welcomeMessage: String
) {
    /**
     * Stays false with an empty siteData until several sites are set.
     */
    var isSite: Boolean = false
    var siteData: ArrayList<Pair<String, String>> = arrayListOf()
}

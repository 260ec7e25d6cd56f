package mobile.infosysta.com.mobileforjiraservicedeskportal

import org.json.JSONObject

/**
 * Second attempt at the two field lists succeeded: the form is built from them, without Insight
 * field details.
 */
class GetFieldsAllSuccess(
    private val fragment: CreateScreenFragment,
    private val cloudNFeedFieldsData: JSONObject?,
    private val jwtString: String
) : (List<JSONObject>) -> Unit {
    override fun invoke(fieldsResults: List<JSONObject>) {
        try {
            // Index 0 is the models response and index 1 the REST field list. A missing entry or a
            // throwing setter ends in onGetFieldException.
            fragment.setProjectIdValue(fieldsResults[0])
            fragment.setScreenData(fieldsResults[0], fieldsResults[1], null, cloudNFeedFieldsData, jwtString)
        } catch (e: Exception) {
            fragment.onGetFieldException(e)
        }
    }
}

package mobile.infosysta.com.mobileforjiraservicedeskportal

import org.json.JSONObject

/**
 * Insight field details arrived after both field lists: fieldsResults[0] is the models response
 * and fieldsResults[1] the REST field list. The form is built with all three.
 */
class GetFieldsInsightSuccess(
    private val fieldsResults: List<JSONObject>,
    private val fragment: CreateScreenFragment,
    private val cloudNFeedFieldsData: JSONObject?,
    private val jwtString: String
) : (Any) -> Unit {
    override fun invoke(insightFields: Any) {
        try {
            fragment.setProjectIdValue(fieldsResults[0])
            // The as? cast turns anything that is not a JSONObject, such as the Unit from
            // GetFieldsInsightFail, into null, so no Insight fields are used.
            fragment.setScreenData(fieldsResults[0], fieldsResults[1], insightFields as? JSONObject, cloudNFeedFieldsData, jwtString)
        } catch (e: Exception) {
            fragment.onGetFieldException(e)
        }
    }
}

package mobile.infosysta.com.mobileforjiraservicedeskportal

import com.github.kittinunf.fuel.core.Response
import org.json.JSONObject

/**
 * Insight field details could not be loaded (no Insight on the server, for example): the form is
 * built from the two field lists alone.
 */
class GetFieldsInsightFail(
    private val fieldsResults: List<JSONObject>,
    private val fragment: CreateScreenFragment,
    private val cloudNFeedFieldsData: JSONObject?,
    private val jwtString: String
) : (Response) -> Unit {
    // Built as after a success, with no Insight fields (Unit is no JSONObject).
    override fun invoke(response: Response) = GetFieldsInsightSuccess(fieldsResults, fragment, cloudNFeedFieldsData, jwtString)(Unit)
}

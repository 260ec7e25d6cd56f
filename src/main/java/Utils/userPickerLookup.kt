package Utils

import com.afollestad.materialdialogs.MaterialDialog
import org.json.JSONObject
import java.net.URLEncoder

/**
 * User search of a cloud dynamic-form user picker: the field's "autoCompleteUrl" (which ends in
 * "query=") gets the typed text appended. That endpoint answers with an object holding "users",
 * so the search is read as an object.
 */
class userPickerLookup(
    private val screenFields: ScreenFields,
    private val dynamicFields: JSONObject
) : (String, MaterialDialog, String, (String, String, String) -> Unit) -> Unit {
    override fun invoke(searchedText: String, dialog: MaterialDialog, selectedID: String, addChip: (String, String, String) -> Unit) {
        // The text is form-encoded, so "a b" is sent as "a+b". Without autoCompleteUrl, only the
        // encoded text remains.
        val url = dynamicFields.optString("autoCompleteUrl", "") + URLEncoder.encode(searchedText, "UTF-8")
        screenFields.searchUsers(url, dialog, selectedID, addChip, responseType = "obj")
    }
}

/*
 * Turns a search request from a user-picker dialog into a full query URL, then hands it to
 * onSearch with the same dialog, selectedID and addChip. The URL joins the user's base url, the
 * given path and parameters taken from data. Only the searched text is URL-encoded.
 */
package Utils

import com.afollestad.materialdialogs.MaterialDialog

import org.json.JSONObject
import java.net.URLEncoder

internal class UserPickerFieldSearchHandler(
    private val data: JSONObject?,
    private val onSearch: (String, MaterialDialog, String, (String, String, String) -> Unit) -> Unit,
    private val screenFields: ScreenFields,
    private val url: String,
    private val projectId: Int?
) : (String, MaterialDialog, String, (String, String, String) -> Unit) -> Unit {
    override fun invoke(searchedText: String, dialog: MaterialDialog, selectedID: String, addChip: (String, String, String) -> Unit) {
        // A fieldConfigId that is 0 or absent counts as unset. For example, data
        // {"fieldId":"assignee","fieldConfigId":12}, projectId 5 and text "a b" give
        // ...?fieldName=assignee&projectId=5&fieldConfigId=12&query=a+b.
        if (data != null && data.optInt("fieldConfigId", 0) != 0) {
            onSearch(screenFields.userInfoModel!!.url + url + "?fieldName=" + data.optString("fieldId", "") + "&projectId=" + projectId + "&fieldConfigId=" + data.optInt("fieldConfigId", 0) + "&query=" + URLEncoder.encode(searchedText, "UTF-8"), dialog, selectedID, addChip)
        } else if (data != null) {
            // This URL omits the fieldConfigId parameter, and a missing fieldId yields an empty
            // fieldName value.
            onSearch(screenFields.userInfoModel!!.url + url + "?fieldName=" + data.optString("fieldId", "") + "&projectId=" + projectId + "&query=" + URLEncoder.encode(searchedText, "UTF-8"), dialog, selectedID, addChip)
        } else {
            // With no data, the field name falls back to "reporter". A null projectId appears in
            // the URL as "null".
            onSearch(screenFields.userInfoModel!!.url + url + "?fieldName=reporter&projectId=" + projectId + "&query=" + URLEncoder.encode(searchedText, "UTF-8"), dialog, selectedID, addChip)
        }
    }
}

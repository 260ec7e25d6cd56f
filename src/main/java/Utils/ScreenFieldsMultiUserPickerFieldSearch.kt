/*
 * Builds a user-picker search URL from the field's JSON config and the typed text, then passes it,
 * with the dialog, the selected ids and the chip callback, to the injected onSearch function. The
 * base URL comes from screenFields.userInfoModel, and url is the path appended to it.
 */
package Utils

import com.afollestad.materialdialogs.MaterialDialog

import org.json.JSONObject
import java.net.URLEncoder

class ScreenFieldsMultiUserPickerFieldSearch (
    private val data: JSONObject,
    private val onSearch: (String, MaterialDialog, ArrayList<String>, (String, String, String) -> Unit) -> Unit,
    private val screenFields: ScreenFields,
    private val url: String,
    private val projectId: Int?,
): (String, MaterialDialog, ArrayList<String>, (String, String, String) -> Unit) -> Unit{
    override fun invoke(
        searchedText: String,
        dialog: MaterialDialog,
        selectedID: ArrayList<String>,
        addChip: (String, String, String) -> Unit
    ) {
        // A fieldConfigId that is missing or 0 leaves that parameter out of the URL. For example,
        // fieldId "f1", projectId 5, fieldConfigId 7 and text "a b" give
        // "?fieldName=f1&projectId=5&fieldConfigId=7&query=a+b".
        if(data.optInt("fieldConfigId", 0) != 0) {
            // userInfoModel!! throws if it is null. Only the query text is URL-encoded, and a null
            // projectId is written into the URL as "null".
            onSearch(
                screenFields.userInfoModel!!.url + url + "?fieldName=${data.optString("fieldId", "")}&projectId=${projectId}&fieldConfigId=${data.optInt("fieldConfigId", 0)}&query=${URLEncoder.encode(searchedText, "UTF-8")}",
                dialog,
                selectedID,
                addChip
            );
        } else {
            onSearch(
                screenFields.userInfoModel!!.url + url + "?fieldName=${data.optString("fieldId", "")}&projectId=${projectId}&query=${URLEncoder.encode(searchedText, "UTF-8")}",
                dialog,
                selectedID,
                addChip
            );
        }
    }

}

/*
 * Adapts a label search by appending the query text to the configured url. It passes the result,
 * along with the dialog, selection and chip callback, to the wrapped onSearch function.
 */
package Utils

import com.afollestad.materialdialogs.MaterialDialog
import org.json.JSONArray

class LabelFieldSearch(
    private val onSearch: (String, MaterialDialog, ArrayList<String>,(String, JSONArray)-> Unit) -> Unit,
    private val url: String
): (String, MaterialDialog, ArrayList<String>, (String, JSONArray) -> Unit) -> Unit {
    override fun invoke(
        searchedText: String,
        dialog: MaterialDialog,
        selectedID: ArrayList<String>,addChip: (String, JSONArray) -> Unit
    ) {
        // Plain concatenation adds no separator or encoding. For example, a url ending in query=
        // with text ab gives query=ab.
        onSearch(
            "${url}${searchedText}",
            dialog,
            selectedID,
            addChip
        )
    }
}

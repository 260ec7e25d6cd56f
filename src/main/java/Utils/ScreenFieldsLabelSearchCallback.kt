/*
 * Relays a label search, with its URL, dialog, selected ids and a chip adder taking a JSONArray,
 * to screenFields.searchLabels.
 */
package Utils

import com.afollestad.materialdialogs.MaterialDialog
import org.json.JSONArray

internal class ScreenFieldsLabelSearchCallback(private val screenFields: ScreenFields) :
    (String, MaterialDialog, ArrayList<String>, (String, JSONArray) -> Unit) -> Unit {
    override fun invoke(url: String, materialDialog: MaterialDialog, selectedIds: ArrayList<String>, addChip: (String, JSONArray) -> Unit) =
        screenFields.searchLabels(url, materialDialog, selectedIds, addChip)
}

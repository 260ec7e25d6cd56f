/*
 * Relays a user search from a draw-type field, with its URL, dialog, selected ids and chip adder,
 * to screenFields.searchUsers.
 */
package Utils

import com.afollestad.materialdialogs.MaterialDialog

internal class ScreenFieldsDrawUserSearchCallback(private val screenFields: ScreenFields) :
    (String, MaterialDialog, ArrayList<String>, (String, String, String) -> Unit) ->
    Unit {
    override fun invoke(
        url: String,
        materialDialog: MaterialDialog,
        selectedIds: ArrayList<String>,
        addChip: (String, String, String) -> Unit,
    ) = screenFields.searchUsers(url, materialDialog, selectedIds, addChip)
}

/*
 * Relays a user search from an NFeed field to screenFields.searchUsers, passing the URL, dialog,
 * current selected ids list and chip adder through unchanged.
 */
package Utils

import com.afollestad.materialdialogs.MaterialDialog

internal class ScreenFieldsNFeedUserSearchCallback(private val screenFields: ScreenFields) :
    (String, MaterialDialog, ArrayList<String>, (String, String, String) -> Unit) ->
    Unit {
    override fun invoke(url: String,
                        materialDialog: MaterialDialog,
                        selectedIds: ArrayList<String>,
                        addChip: (String, String, String) -> Unit) {
        screenFields.searchUsers(url, materialDialog, selectedIds, addChip)
    }
}

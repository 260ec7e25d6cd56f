/*
 * Relays a reporter search to screenFields.searchUsers, passing the current selection as one
 * string rather than a list.
 */
package Utils

import com.afollestad.materialdialogs.MaterialDialog

internal class ScreenFieldsReporterSearchCallback(private val screenFields: ScreenFields) :
    (String, MaterialDialog, String, (String, String, String) -> Unit) -> Unit {
    override fun invoke(
        url: String,
        materialDialog: MaterialDialog,
        selectedIds: String,
        addChip: (String, String, String) -> Unit,
    ) = screenFields.searchUsers(url, materialDialog, selectedIds, addChip)
}

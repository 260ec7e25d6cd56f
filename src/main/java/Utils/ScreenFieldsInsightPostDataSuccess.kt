/*
 * Success callback that forwards its untyped result with the captured selected id, persons, dialog
 * and addChip to fields.onGetInsightFieldDataArrayPromiseSuccess, the same handler the get-success
 * callback calls.
 */
package Utils

import Models.PersonModel
import com.afollestad.materialdialogs.MaterialDialog

internal class ScreenFieldsInsightPostDataSuccess(
    private val fields: ScreenFields,
    private val selectedId: Any,
    private val persons: ArrayList<PersonModel>,
    private val dialog: MaterialDialog,
    private val addChip: (String, String, String) -> Unit
) : (Any) -> Unit {
    override fun invoke(it: Any) {
        fields.onGetInsightFieldDataArrayPromiseSuccess(
            it,
            selectedId,
            persons,
            dialog,
            addChip
        )
    }
}

/*
 * Handles a text change on a single-select field: it resets the field when its text is cleared,
 * reruns dependency handling for every field, then passes relatedFields to onNFeedSetValue.
 */
package Utils

import Fields.SingleSelectField
import org.json.JSONObject

internal class ScreenFieldsDirectParentCallback(
    private val relatedFields: ArrayList<Any>,
    private val screenFields: ScreenFields,
    private val fieldIndex: Int,
    private val index: Int,
    private val data: JSONObject,
    private val textValues: ArrayList<CharSequence>,
    private val selectedIds: ArrayList<String>,
    private val projectId: Int?,
) : (CharSequence, String, Int) -> Unit {
    override fun invoke(
        textValue: CharSequence,
        _p2: String,
        _p3: Int,
    ) {
        // Shared with every handleDependenciesFieldData call and emptied first, so nothing from a
        // previous invocation remains.
        relatedFields.clear()
        // Empty text means the selection was removed, and fieldsArray[fieldIndex] must be a
        // SingleSelectField or the cast throws.
        if (textValue.isEmpty()) {
            (screenFields.fieldsArray[fieldIndex] as SingleSelectField).resetField()
        }
        for (i in screenFields.fieldsArray.indices)
            screenFields.handleDependenciesFieldData(index, i, relatedFields)
        screenFields.onNFeedSetValue(
            relatedFields,
            data,
            textValues,
            selectedIds,
            projectId,
            NFeedFieldTypeEnum.SingleSelect,
        )
    }
}

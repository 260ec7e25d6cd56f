/*
 * Success callback for the fields request. For each custom field in the received array, it finds
 * the requestTypeFields entries whose fieldId equals its customFieldId and builds a single- or
 * multi-select field for each match, passing the entry's position. It then finishes the same way
 * as the failure callback, calling onSuccess only when no cloud dynamic forms load is running.
 */
package Utils

import android.view.View

import androidx.appcompat.app.AppCompatActivity

import org.json.JSONArray
import org.json.JSONObject

class ScreenFieldsNFeedFieldsLoaded (
    private val screenFields: ScreenFields,
    private val projectId: Int?,
    private val onSuccess: () -> Unit,
): (Any) -> Unit{
    override fun invoke(it: Any) {
        (it as JSONArray).let { customArray ->
            for (positionX in 0 until customArray.length()) {
                val customFieldItem: JSONObject = customArray.getJSONObject(positionX);
                // Both !! calls throw if fieldsRestAPIData is null or has no requestTypeFields
                // array.
                screenFields.fieldsRestAPIData!!.optJSONArray("requestTypeFields")!!.let { filedsRestApi ->
                    for (position in 0 until filedsRestApi.length()) {
                        val item =
                            screenFields.fieldsRestAPIData?.optJSONArray("requestTypeFields")!!
                                .optJSONObject(position);
                        // Custom fields with no matching entry are skipped. A custom field that
                        // matches several entries builds one field for each match.
                        if (item.optString("fieldId", "") == customFieldItem.optString(
                                "customFieldId",
                                ""
                            )
                        ) {
                            // If isMultiple is missing, the field is treated as single-select.
                            if (!customFieldItem.optBoolean("isMultiple", false)) {
                                screenFields.getNFeedSingleSelectFieldType(
                                    customFieldItem,
                                    item,
                                    projectId,
                                    customFieldItem.optJSONArray("directParentIds"),
                                    item.optString("fieldId", ""),
                                    position
                                );
                            } else {
                                screenFields.getNFeedMultiSelectFieldType(
                                    customFieldItem,
                                    item,
                                    projectId,
                                    customFieldItem.optJSONArray("directParentIds"),
                                    item.optString("fieldId", ""),
                                    position
                                );
                            }
                        }
                    }
                };
            };
        }

        // This runs after the loop, so onSuccess comes only once every matched field has been
        // built.
        if(!screenFields.cloudDynamicFormsIsLoading) { onSuccess(); }
        (screenFields.activity as AppCompatActivity).runOnUiThread {
            screenFields.mainView.visibility = View.VISIBLE;
        }
    }

}

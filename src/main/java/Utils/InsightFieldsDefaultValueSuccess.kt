/*
 * Success callback that applies a fetched default value to a user picker field on the UI thread.
 * The result is treated as a JSON array. A single picker uses only the first element, and a multi
 * picker turns every element into one value. In both cases the field is marked as holding a
 * default and its progress bar is hidden. Any other field type is left untouched. Errors are
 * logged and end with screenFields.stopInsightFieldsProgressBar.
 */
package Utils

import Fields.MultiUserPickerField
import Fields.SingleUserPickerField
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONArray

class InsightFieldsDefaultValueSuccess(
    private val screenFields: ScreenFields,
    private val field: Any,
) : (Any) -> Any {
    override fun invoke(result: Any): Any {
        try {
            (screenFields.activity as AppCompatActivity).runOnUiThread {
                try {
                // A result that is not a JSONArray throws ClassCastException here. The inner catch
                // logs it and stops the progress bar.
                val response = result as JSONArray
                if (field is SingleUserPickerField) {
                    // An empty array leaves the field's value unchanged but still hides the
                    // progress bar.
                    if (response.length() > 0) {
                        val list = response.getJSONObject(0)
                        field.setClearButtonEnabled(false)
                        // The avatar URL is null when the element has no avatar object, because of
                        // the safe call. objectKey and name fall back to the optString default.
                        field.setValue(
                            list.optString("objectKey", ""),
                            list.optString("name", ""),
                            list
                                .optJSONObject("avatar")?.optString("url288", "")
                        )
                        field.setIsDefaultValue(true)
                    }
                    field.hideProgressBar()
                } else if (field is MultiUserPickerField) {
                    if (response.length() > 0) {
                        val objectKeyList = ArrayList<String>()
                        val nameList = ArrayList<String>()
                        val avatarList = ArrayList<String?>()
                        // Builds three parallel lists in response order. For example, two elements
                        // give keys [k0, k1], names [n0, n1] and their avatars in the same order.
                        for (i in 0 until response.length()) {
                            val jsonObject = response.getJSONObject(i)
                            objectKeyList.add(jsonObject.optString("objectKey", ""))
                            nameList.add(jsonObject.optString("name", ""))
                            avatarList.add(
                                jsonObject.optJSONObject("avatar")?.optString("url288", "")
                            )
                        }
                        // Avatars collected as null are replaced so that setValues receives only
                        // non-null strings.
                        field.setValues(objectKeyList, nameList, avatarList.map { it ?: "" })
                        field.setIsDefaultValue(true)
                    }
                    field.hideProgressBar()
                }
                } catch (e: Exception) {
                    val lfc = LogFileClass(screenFields.activity)
                    lfc.error("======> getInsightSingleSelectFieldDefaultValue Exception")
                    lfc.exception(e)
                    lfc.error("======> getInsightSingleSelectFieldDefaultValue Exception")
                    screenFields.stopInsightFieldsProgressBar(field)
                }
            }
        } catch (e: Exception) {
            val lfc = LogFileClass(screenFields.activity)
            lfc.error("======> getInsightSingleSelectFieldDefaultValue Exception")
            lfc.exception(e)
            lfc.error("======> getInsightSingleSelectFieldDefaultValue Exception")
            screenFields.stopInsightFieldsProgressBar(field)
        }
        // The callback always returns Unit, so its Any result carries no data.
        return Unit
    }
}

/*
 * Turns a label-search result into a pickable list: entries under "suggestions" whose label is not
 * already selected are appended to the shared labels list, which then backs a RecyclerView inside
 * the dialog. Picking a row calls addChip and empties that list. Any exception while parsing or
 * binding is caught and written to two log outputs.
 */
package Utils

import Adapters.LabelsAdapter
import Models.LabelModel
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.wang.avi.AVLoadingIndicatorView
import org.json.JSONArray
import org.json.JSONObject

internal class ScreenFieldsSearchLabelsSuccess(
    private val selectedId: ArrayList<String>,
    private val labels: ArrayList<LabelModel>,
    private val fields: ScreenFields,
    private val dialog: MaterialDialog,
    private val addChip: (String, JSONArray) -> Unit
) : (Any) -> Unit {
    override fun invoke(it: Any) {
        try {
            // A result that is not a JSONObject, or that lacks a "suggestions" array, throws here
            // through the cast or the !! and ends up in the catch below.
            for (i in 0 until (it as JSONObject).optJSONArray("suggestions")!!.length()) {
                val label = it.optJSONArray("suggestions")!!.getJSONObject(i)

                // A missing "label" key reads as "". Example: suggestions
                // [{label:"a"},{label:"b"}] with selectedId ["a"] adds only a LabelModel for "b".
                if (!selectedId.contains(label.optString("label", ""))) {
                    // Each model carries the whole suggestions array, not just its own entry.
                    labels.add(LabelModel(label.optString("label", ""), it.optJSONArray("suggestions")!!))
                }
            }

            (fields.activity as AppCompatActivity).runOnUiThread {
                val rv = dialog.getCustomView().findViewById<RecyclerView>(R.id.userPickerRecyclerView)
                rv.scheduleLayoutAnimation()
                rv.layoutManager = LinearLayoutManager(fields.activity as Context)
                rv.adapter = LabelsAdapter((fields.activity as Context),
                    labels,
                    { labelModel: LabelModel ->
                        addChip(labelModel.label, labelModel.data)
                        // After a pick, the shared labels list is emptied.
                        labels.clear()
                    }
                )
                dialog.getCustomView().findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator).hide()
            }
        } catch (e: Exception) {
            // Errors are logged twice: once through UtilsClass.writeLogs and once through a
            // LogFileClass that brackets the exception between two marker lines.
            UtilsClass.writeLogs(
                fields.activity as Context,
                "",
                "searchLabels",
                null,
                false,
                null,
                e
            )
            val logFile = LogFileClass(fields.activity as Context)
            logFile.error("======> searchLabels Exception")
            logFile.exception(e)
            logFile.error("======> searchLabels Exception")
        }
    }
}

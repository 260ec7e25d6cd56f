/*
 * Builds a cascading nFeed select field: one dropdown per column, single or multi-select depending
 * on fieldTypeEnum, stacked inside an inflated layout that is inserted into the form's main view.
 * Construction shows the first level with a progress bar and requests the option list. The
 * response fills the first level with the distinct first-column values and appends one field for
 * each further column. Each option is an id plus a values array with one entry per column, and
 * fieldsView keeps the level fields in column order. Lower levels are narrowed through
 * getFilteredItems and reset when a level above changes, and getSelectedId maps the chosen values
 * back to option ids.
 */
package Fields

import Models.UserInfoModel
import Utils.NFeedFieldTypeEnum
import Utils.UtilsClass
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.infosysta.mobile.mfjsdp.autohall.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.R as PortalR
import org.json.JSONArray
import org.json.JSONObject

/**
 * nbColumns is the number of levels and of entries expected in each option's values array;
 * fieldPosition, reporterFieldsCount and nFeedTableCount only combine into the insertion index
 * used in initializeFields.
 */
class MultiLevelSelectFields(
    private var activity: FragmentActivity?,
    private var rootView: RelativeLayout?,
    private var labelText: String?,
    private var fieldID: String?,
    private var required: Boolean? = false,
    private var description: String? = "",
    private var userInfoModel: UserInfoModel,
    private var nbColumns: Int = 0,
    private val mainView: LinearLayout,
    private val fieldsArray: ArrayList<Any>?,
    private var dataBodyString: String,
    private var fieldTypeEnum: NFeedFieldTypeEnum,
    private val fieldPosition: Int,
    private val reporterFieldsCount: Int,
    private val nFeedTableCount: Int,
    internal val onClick: () -> Unit = fun() { }
) {

    // The first-level field, typed Any and cast to SingleSelectField or MultiSelectField according
    // to fieldTypeEnum everywhere it is used.
    private var field: Any? = null
    private var multiLevelSelectFieldView: View? = null
    // Level fields in column order, so index i is level i; the level callbacks and
    // getFilteredItems index into it by column.
    internal var fieldsView: ArrayList<Any> = ArrayList()
    private var fullDataArrayList: ArrayList<JSONArray> = ArrayList()
    // Options array from the latest response; clearValues sets it back to null.
    private var items: JSONArray? = null
    // Option ids in response order, so dataIds[j] belongs to options[j]; getFilteredItems relies
    // on this alignment.
    internal val dataIds: ArrayList<String> = ArrayList()
    // Each option id paired with its full values array; getSelectedId compares chosen value paths
    // against these arrays.
    private val dataItemSelectedIds: ArrayList<Pair<String, JSONArray?>> = ArrayList()

    init {
        multiLevelSelectFieldView = LayoutInflater.from(activity).inflate(R.layout.multi_level_select_fields_layout, null)
        // With a description, tapping the tip icon shows it as HTML in a tooltip anchored to the
        // icon inside rootView; otherwise the icon is hidden.
        if (description!!.length > 0) {
            multiLevelSelectFieldView?.findViewById<ImageView>(PortalR.id.iv_tipImage)?.setOnClickListener {
                // The flag-taking fromHtml exists only from API 24 (N); older devices use the
                // one-argument form.
                UtilsClass.showToolTip(activity!!, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(description!!, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(description!!)
                }, it, rootView!!)
            }
        } else {
            multiLevelSelectFieldView?.findViewById<ImageView>(PortalR.id.iv_tipImage)?.visibility = View.GONE
        }
        multiLevelSelectFieldView?.findViewById<TextView>(PortalR.id.tv_singleSelectLabel)?.text = labelText

        initializeFields()

    }

    private fun initializeFields() {

        // The enum picks the widget type for every level, and all later casts of field and
        // fieldsView follow the same test.
        if (fieldTypeEnum == NFeedFieldTypeEnum.MultiLevelSingleSelect) {

            // Each level opens its own dialog of items (isShowDialogRequired true, no avatars); fieldType
            // "" lets resetField clear the levels below a new choice.
            field = SingleSelectField(
                activity,
                rootView,
                "",
                null,
                null,
                fieldID,
                "",
                { onClick() },
                false,
                "",
                0,
                { _, _, _ ->
                    for (i in 1 until fieldsView.size) {
                        // The loop starts at 1, so the first level keeps its new choice and only
                        // the levels below it are reset.
                        if (fieldsView[i] is SingleSelectField) {
                            (fieldsView[i] as SingleSelectField).resetField()
                        }
                    }
                },
                false,
                arrayListOf(),
                true,
                false,
                getHintText(0),
                arrayListOf(),
                "nFeed"
            )

            // Posted before getFieldDataAPI starts, so this runnable is queued ahead of the
            // response handler's and the first field is at fieldsView index 0 before any further
            // level is appended.
            activity?.runOnUiThread {
                fieldsView.add(field as SingleSelectField)
                multiLevelSelectFieldView?.findViewById<LinearLayout>(PortalR.id.ll_multiLevelFields)?.addView((field as SingleSelectField).field)
                (field as SingleSelectField).showProgressBar()
            }

            // The progress bar shown above stays until one of the request callbacks hides it.
            getFieldDataAPI()

        } else {

            field = MultiSelectField(
                activity,
                rootView,
                "",
                null,
                null,
                fieldID,
                { onClick() },
                false,
                "",
                0,
                { _ ->
                    for (i in 1 until fieldsView.size) {
                        // Same reset as the single-select branch: every level below the first is
                        // cleared when the first level changes.
                        if (fieldsView[i] is MultiSelectField)
                            (fieldsView[i] as MultiSelectField).resetField()
                    }
                },
                false,
                userInfoModel,
                false,
                false,
                getHintText(0),
                arrayListOf(),
                "nFeed"
            )

            activity?.runOnUiThread {
                fieldsView.add(field as MultiSelectField)
                multiLevelSelectFieldView?.findViewById<LinearLayout>(PortalR.id.ll_multiLevelFields)?.addView((field as MultiSelectField).field)
                (field as MultiSelectField).showProgressBar()
            }
            getFieldDataAPI()

        }

        activity?.runOnUiThread {
            // The same index is used for fieldsArray and mainView so both stay parallel; for
            // example fieldPosition 3, reporterFieldsCount 2 and nFeedTableCount 1 insert at 4,
            // and ArrayList.add throws if that index exceeds the list size.
            fieldsArray?.add(fieldPosition + reporterFieldsCount - nFeedTableCount, this)
            mainView.addView(multiLevelSelectFieldView, fieldPosition + reporterFieldsCount - nFeedTableCount)
        }

    }

    // Sends dataBodyString to the nFeed options endpoint under userInfoModel.url, with the
    // authentication header pair and a JSON content type; the first callback handles a response
    // object and the second a failure.
    private fun getFieldDataAPI() {
        UtilsClass().getNFeedFieldsData(
            activity!! as AppCompatActivity,
            "MultiLevelSelectFields",
            userInfoModel.url + "/rest/nfeed/3.0/nFeed/field/input/options",
            mapOf(userInfoModel.authentication, "Content-Type" to "application/json"),
            dataBodyString,
            { it: JSONObject ->

            items = it.optJSONArray("options")
            // Distinct level-0 values, in first-seen order, shown by the first field.
            val dialogNeededItems: ArrayList<String> = ArrayList()
            // Ids and first-column values of options flagged isSelected, used to preselect the
            // first level.
            val selectedID: ArrayList<String> = ArrayList()
            val selectedFullDataArray: ArrayList<String> = ArrayList()
            if (items != null) {

                for (index2 in 0 until items!!.length()) {
                    val dummy = items!!.getJSONObject(index2)
                    val arr = dummy.optJSONArray("values")
                    // The three lists are appended in the same order as the options, keeping their
                    // indexes aligned with the response.
                    dataIds.add(dummy.optString("id", ""))
                    dataItemSelectedIds.add(Pair(dummy.optString("id", ""), arr))
                    arr?.let { fullDataArrayList.add(it) }
                    if (dummy.optBoolean("isSelected", false)) {
                        selectedFullDataArray.add(arr?.getString(0).toString())
                        selectedID.add(dummy.optString("id", ""))
                    }
                    // Keeps only the first occurrence of each first-column value; for values
                    // [A,X], [A,Y], [B,X] the first level lists A and B.
                    if ((dialogNeededItems).indexOf(arr?.getString(0)) == -1) {
                        (dialogNeededItems).add(arr?.getString(0)!!)
                    }
                }

                activity?.runOnUiThread {

                    if (fieldTypeEnum == NFeedFieldTypeEnum.MultiLevelSingleSelect) {
                        (field as SingleSelectField).setItems(
                            dialogNeededItems,
                            dataIds
                        )
                        // A single-select level can hold one choice, so only the first preselected
                        // option is applied.
                        if (selectedID.isNotEmpty() && selectedFullDataArray.isNotEmpty()) {
                            (field as SingleSelectField).setValue(selectedFullDataArray[0].toString(), selectedID[0])
                        }
                        (field as SingleSelectField).hideProgressBar()
                    } else {
                        (field as MultiSelectField).setItems(
                            dialogNeededItems,
                            dataIds
                        )
                        // All preselected first-column values and their ids are passed to the
                        // multi-select field together.
                        if (selectedID.isNotEmpty()) {
                            if (selectedFullDataArray.isNotEmpty()) {
                                (field as MultiSelectField).setValues(
                                    selectedFullDataArray.toTypedArray(),
                                    selectedID
                                )
                            }
                        }
                        (field as MultiSelectField).hideProgressBar()
                    }

                    // Collects the options of every column and adds one field for each further level
                    val group: ArrayList<ArrayList<String?>> = ArrayList()
                    // These lists are declared outside the column loop, so each pass adds to what
                    // earlier passes collected.
                    var selectedIds: ArrayList<String> = ArrayList()
                    var selectedOptions: ArrayList<String> = ArrayList()
                    // Goes over the same options once per column to collect each level's values.
                    // dataIds, dataItemSelectedIds and fullDataArrayList were filled once in the
                    // first pass and are not appended to again here.
                    for (i in 0 until nbColumns) {
                        if (items != null) {

                            // Every values array must have at least nbColumns entries, since
                            // getString(i) throws for a missing index.
                            for (index2 in 0 until items!!.length()) {
                                val dummy = items!!.getJSONObject(index2)
                                val arr = dummy.optJSONArray("values")

                                if (dummy.optBoolean("isSelected", false)) {
                                    selectedOptions.add(arr!!.getString(0).toString())
                                    selectedIds.add(dummy.optString("id", ""))
                                }

                                // group[i] is created by the first option of pass i and later
                                // options add only new values; for [A,X], [A,Y], [B,X] column 1
                                // yields [X,Y].
                                if (group.isNotEmpty()) {
                                    if (group.size > i) {
                                        if ((group[i].indexOf(arr?.getString(i)) == -1)) {
                                            (group[i] as ArrayList<String>).add(arr?.getString(i)!!)
                                        }
                                    } else {
                                        group.add(arrayListOf(arr?.getString(i)!!))
                                    }
                                } else {
                                    group.add(arrayListOf(arr?.getString(i)!!))
                                }
                            }

                            // Level 0 is already represented by field, so only columns from 1
                            // upward get a new field.
                            if (fieldTypeEnum == NFeedFieldTypeEnum.MultiLevelSingleSelect && i > 0) {
                                val currentField = SingleSelectField(
                                    activity,
                                    rootView,
                                    "",
                                    null,
                                    null,
                                    fieldID,
                                    "",
                                    {
                                        // The callback hands in a response object; its options are
                                        // narrowed to those matching the choices in earlier
                                        // levels, and fieldsView[i] is this level because levels
                                        // are appended in column order.
                                        val filteredItems = getFilteredItems(it.optJSONArray("options")!!, i, (group[i] as ArrayList<String>), dataIds)
                                        (fieldsView[i] as SingleSelectField).setItems(filteredItems.second, filteredItems.first)
                                    },
                                    false,
                                    "",
                                    0,
                                    { _, _, _ ->
                                        for (j in i + 1 until fieldsView.size) {
                                            // A change at level i clears every deeper level, whose
                                            // lists depended on the old choice.
                                            if (fieldsView[j] is SingleSelectField) {
                                                (fieldsView[j] as SingleSelectField).resetField()
                                            }
                                        }

                                        // An emptied level is reset as well, so it returns to its
                                        // hint state.
                                        if ((fieldsView[i] as SingleSelectField).value == "") {
                                            (fieldsView[i] as SingleSelectField).resetField()
                                        }
                                    },
                                    false,
                                    arrayListOf(),
                                    true,
                                    false,
                                    getHintText(i),
                                    arrayListOf(),
                                    "nFeed"
                                )

                                if (selectedIds.isNotEmpty() && selectedOptions.isNotEmpty()) {
                                    (field as SingleSelectField).setValue(selectedOptions[0].toString(), selectedIds[0])
                                }

                                // Appended after field and the earlier levels, which places it at
                                // index i in fieldsView.
                                fieldsView.add(currentField)
                                multiLevelSelectFieldView?.findViewById<LinearLayout>(PortalR.id.ll_multiLevelFields)?.addView(currentField.field)
                            } else if (i > 0) {

                                val currentField = MultiSelectField(
                                    activity,
                                    rootView,
                                    "",
                                    (group[i - 1] as ArrayList<String>),
                                    dataIds,
                                    fieldID,
                                    {
                                        // Same narrowing as the single-select level, applied to
                                        // this multi-select level.
                                        val filteredItems = getFilteredItems(it.optJSONArray("options")!!, i, (group[i] as ArrayList<String>), dataIds)
                                        (fieldsView[i] as MultiSelectField).setItems(filteredItems.second, filteredItems.first)
                                    },
                                    false,
                                    "",
                                    0,
                                    { _ ->
                                        for (j in i + 1 until fieldsView.size) {
                                            if (fieldsView[j] is MultiSelectField) {
                                                (fieldsView[j] as MultiSelectField).resetField()
                                            }
                                        }

                                        // If no values remain chosen at this level, the level
                                        // itself is reset too.
                                        if ((fieldsView[i] as MultiSelectField).fieldValues.isEmpty()) {
                                            (fieldsView[i] as MultiSelectField).resetField()
                                        }
                                    },
                                    false,
                                    userInfoModel,
                                    false,
                                    false,
                                    getHintText(0),
                                    arrayListOf(),
                                    "nFeed"
                                )

                                if (selectedIds.isNotEmpty()) {
                                    if (selectedOptions.isNotEmpty()) {
                                        (field as MultiSelectField).setValues(
                                            selectedOptions.toTypedArray(),
                                            selectedIds
                                        )
                                    }
                                }

                                fieldsView.add(currentField)
                                multiLevelSelectFieldView?.findViewById<LinearLayout>(PortalR.id.ll_multiLevelFields)?.addView(currentField.field)
                            }

                        } else {
                            // Reached only if items has become null since the outer check, for
                            // example after clearValues; the toast is shown once per remaining
                            // column.
                            Toast.makeText(activity, activity?.getString(R.string.noItemsYet), Toast.LENGTH_SHORT).show()
                        }
                    }

                }

            } else {
                // A response without an options array builds no further levels; only the progress
                // bar is hidden.
                activity?.runOnUiThread {
                    if (fieldTypeEnum == NFeedFieldTypeEnum.MultiLevelSingleSelect) {
                        (field as SingleSelectField).hideProgressBar()
                    } else {
                        (field as MultiSelectField).hideProgressBar()
                    }
                }
            }

        }, {
            // On a failed request the first level stays empty and only the progress bar is hidden.
            activity?.runOnUiThread {
                if (fieldTypeEnum == NFeedFieldTypeEnum.MultiLevelSingleSelect) {
                    (field as SingleSelectField).hideProgressBar()
                } else {
                    (field as MultiSelectField).hideProgressBar()
                }
            }
        })
    }

    // Returns (ids, values) for the level at fieldPosition, limited to options consistent with the
    // choices made in the levels above it; callers pass .second as items and .first as ids.
    internal fun getFilteredItems(options: JSONArray = JSONArray(), fieldPosition: Int, items: ArrayList<String>, dataIds: ArrayList<String>): Pair<ArrayList<String>, ArrayList<String>> {
        val filteredItems: ArrayList<String> = ArrayList()
        val impactedFields: ArrayList<Pair<Int, String>> = ArrayList()
        val filteredDataIds: ArrayList<String> = ArrayList()

        // Collects (level, chosen value) pairs from every level above fieldPosition.
        for (i in 0 until fieldPosition) {
            if (i < fieldPosition && fieldsView[i] is SingleSelectField) {
                val reporterValue = (fieldsView[i] as SingleSelectField).value
                if (reporterValue.isNotEmpty()) {
                    // The hint strings from getHintText count as no choice, so an untouched level
                    // does not filter anything.
                    if (reporterValue != activity!!.getString(R.string.filterWith) && reporterValue != activity!!.getString(R.string.pleaseSelect)) {
                        impactedFields.add(Pair(i, (fieldsView[i] as SingleSelectField).value))
                    }
                }
            } else if (i < fieldPosition && fieldsView[i] is MultiSelectField) {
                // A multi-select level contributes one pair for each of its chosen values, and any
                // of them can match.
                for (v in 0 until (fieldsView[i] as MultiSelectField).fieldValues.size) {
                    impactedFields.add(Pair(i, (fieldsView[i] as MultiSelectField).fieldValues[v].toString()))
                }
            }
        }

        // The first level, or a level with no choices above it, gets the complete lists unchanged.
        if (fieldPosition == 0) {
            filteredItems.addAll(items)
            filteredDataIds.addAll(dataIds)
        } else {
            if (impactedFields.isEmpty()) {
                filteredItems.addAll(items)
                filteredDataIds.addAll(dataIds)
            } else {

                for (j in 0 until options.length()) {
                    // Keeps an option only when, for every earlier column with a choice, the
                    // option's value at that column's level is one of the chosen values. The value
                    // at fieldPosition is taken only the first time it is seen, paired with the id
                    // at the same index j.
                    if (impactedFields.groupBy { it.first }.all { (d, picks) -> picks.any { it.second == options.getJSONObject(j).optJSONArray("values")!!.getString(d) } }) {
                        // For example, with level 0 set to A and options [A,X] id1, [A,Y] id2,
                        // [B,X] id3, level 1 gets ids [id1,id2] and values [X,Y]; a repeated value
                        // keeps only the id of its first matching option.
                        if (!filteredItems.contains(options.getJSONObject(j).optJSONArray("values")!!.getString(fieldPosition))) {
                            // options must have the same order and length as the response that
                            // filled dataIds, since the id is taken by the same index j.
                            filteredDataIds.add(dataIds[j])
                            filteredItems.add(options.getJSONObject(j).optJSONArray("values")!!.getString(fieldPosition))
                        }
                    }
                }
            }

        }

        // The id list comes first and the value list second, the reverse of the order setItems
        // takes them.
        return Pair(filteredDataIds, filteredItems)
    }

    private fun getHintText(fieldPosition: Int): String {
        // Only the last level asks the user to select; earlier levels show the filter hint. With
        // nbColumns 3, levels 0 and 1 get filterWith and level 2 gets pleaseSelect.
        return if (fieldPosition == (nbColumns - 1)) {
            activity!!.getString(R.string.pleaseSelect)
        } else {
            activity!!.getString(R.string.filterWith)
        }
    }

    // Drops references and the option lists; afterwards methods that use activity!!, such as
    // getHintText and getFilteredItems, throw, and getSelectedId falls back to its catch.
    fun clearValues() {
        activity = null
        rootView = null
        labelText = null
        fieldID = null
        required = null
        description = null
        items = null
        dataIds.clear()
        dataIds.iterator()
        fullDataArrayList.clear()
        fullDataArrayList.iterator()
    }

    fun getFieldId(): String? {
        return fieldID
    }

    fun hideField() {
        // Hides the whole field container, all levels together; showField restores it.
        multiLevelSelectFieldView?.findViewById<ConstraintLayout>(PortalR.id.cl_multiLevelSelectFieldMainView)?.visibility = View.GONE
    }

    fun showField() {
        multiLevelSelectFieldView?.findViewById<ConstraintLayout>(PortalR.id.cl_multiLevelSelectFieldMainView)?.visibility = View.VISIBLE
    }

    // Single-select returns the id of the option whose values array equals the chosen values, or
    // "" if none matches; multi-select returns a list of ids; any exception during the lookup
    // yields "".
    fun getSelectedId(): Any? {
        return try {
            if (fieldTypeEnum == NFeedFieldTypeEnum.MultiLevelSingleSelect) {
                var mArr = ArrayList<Any>()
                for(i in 0 until fieldsView.size) {
                    // Every level is cast to SingleSelectField, so the chosen values form one path
                    // in column order.
                    mArr.add((fieldsView[i] as SingleSelectField).value)
                }
                val mArrToJson = JSONArray(mArr)
                var selectedID = ""
                for(j in 0 until dataItemSelectedIds.size){
                    // Compares JSON text, so chosen ["A","X"] matches an option whose values are
                    // ["A","X"]; if several match, the last one wins.
                    if(mArrToJson.toString() == dataItemSelectedIds[j].second.toString()){
                        selectedID = dataItemSelectedIds[j].first
                    }
                }
                selectedID
            } else {
                var oneLevelString = ArrayList<Any>()
                var mLString = ArrayList<String>()
                var multiLevelString = ArrayList<JSONArray>()
                // Starts from one empty path so the first column produces one single-value path
                // per chosen value.
                multiLevelString.add(JSONArray())
                for (i in 0 until fieldsView.size) {
                    // Builds every candidate value path by extending each path so far with each
                    // value chosen in this column, so columns of any sizes combine.
                    val nextLevel = ArrayList<JSONArray>()
                    for (path in multiLevelString) {
                        for (j in 0 until (fieldsView[i] as MultiSelectField).fieldValues.size) {
                            for (p in 0 until path.length()) {
                                mLString.add(path.getString(p))
                            }
                            mLString.add((fieldsView[i] as MultiSelectField).fieldValues[j].toString())
                            nextLevel.add(JSONArray(mLString))
                            mLString.clear()
                        }
                    }
                    // For column 0 chosen {A,B} and column 1 chosen {X}, the paths go [] to
                    // [A],[B] to [A,X],[B,X]; a column with no chosen values leaves no paths and
                    // thus no ids.
                    multiLevelString = nextLevel
                }
                // Ids are added in option order, once for each path that equals the option's full
                // values array.
                for (i in 0 until dataItemSelectedIds.size) {
                    val selectedArr = dataItemSelectedIds[i].second
                    for (j in 0 until multiLevelString.size) {
                        if (multiLevelString[j].toString() == selectedArr.toString()) {
                            oneLevelString.add(dataItemSelectedIds[i].first)
                        }
                    }
                }
                oneLevelString
            }
        } catch (e: Exception) {
            ""
        }
    }



    // Property-style reads of the getters above, as the form builders (ScreenFields, UtilsClass,
    // CreateScreenFragment) use them.
    @get:JvmName("fieldIdValue") val fieldId get() = getFieldId()
    // Both getters run on each read, so selectedId always reflects the current choices.
    @get:JvmName("selectedIdValue") val selectedId get() = getSelectedId()
}

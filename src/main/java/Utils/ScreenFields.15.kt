package Utils

import Fields.MultiUserPickerField
import Fields.SingleSelectField
import Fields.SingleUserPickerField
import Models.UserInfoModel
import android.app.Activity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.wang.avi.AVLoadingIndicatorView
import org.json.JSONArray
import org.json.JSONObject

class ScreenFields(
    private val activity: Activity?,
    private val fieldsData: JSONObject?,
    allFieldsData: ArrayList<Any>,
    requiredCheckFields: ArrayList<RequiredCheckField>? = null,
    private val requestTypesID: Int,
    private val rootView: RelativeLayout,
    private val onCommentClicked: () -> Unit
) {

    private val TAG = javaClass.simpleName
    private val userInfoModel: UserInfoModel?
    private val uc: UtilsClass
    /**
     * An empty input is swapped for a new list, so this is never null. A non-empty list holds
     * fields built earlier whose values are restored by index.
     */
    private val fieldsDataArray: ArrayList<Any>? = allFieldsData.ifEmpty { ArrayList() }

    private var requiredCheckFieldsArray: ArrayList<RequiredCheckField>? = requiredCheckFields
    private lateinit var mainView: LinearLayout
    private var fieldsArray: ArrayList<Any>? = null
    private var fields: Array<Any>? = null

    /**
     * Built on first use only; throws if activity or fieldsData is null at that point.
     */
    private val survey by lazy { Survey(activity!!, fieldsData!!) }

    private var fieldIndex = 0

    private fun getNFeedSingleSelectDataFail(
        it: JSONArray?,
        singleSelectField: SingleSelectField,
        nFeedSelectedData: JSONObject?,
        textValues: ArrayList<CharSequence>,
        selectedIds: ArrayList<String>,
        projectId: Int?,
        onError: () -> Unit
    ) {
        // Posted to the UI thread because it touches views. Parent fields are still resolved on
        // failure before the progress bar is hidden.
        activity?.runOnUiThread {
            if (it != null && singleSelectField.fieldId != null) {
                checkDirectParentFields(
                    it,
                    singleSelectField.fieldId!!,
                    nFeedSelectedData,
                    textValues,
                    selectedIds,
                    projectId
                )
            }
            singleSelectField.hideProgressBar()
            onError()
        }
    }

    fun getNFeedSingleSelectDataSuccess(
        data: JSONObject?,
        directParentData: JSONArray?,
        isParentCall: Boolean,
        field: SingleSelectField,
        projectId: Int?,
        nFeedFieldTypeEnum: NFeedFieldTypeEnum,
        textValues: ArrayList<CharSequence>,
        selectedIds: ArrayList<String>,
        itemObject: JSONObject,
        onDataSuccess: (JSONObject) -> Unit
    ) {
        activity?.runOnUiThread {
            // Throws if directParentData is null. Parent fields are resolved first, and this
            // field's own data is applied only when there are no parents or this is already the
            // parent call.
            if (directParentData!!.length() != 0 && !isParentCall) {
                checkDirectParentFields(
                    directParentData,
                    field.fieldId!!,
                    data,
                    textValues,
                    selectedIds,
                    projectId
                )
            } else {
                onNFeedSuccess(
                    itemObject,
                    nFeedFieldTypeEnum,
                    textValues,
                    selectedIds,
                    field
                )
            }
            // Runs on both branches, after the parent or own-data handling.
            onDataSuccess(itemObject)
        }
    }

    private fun getIcon(isAutoComplete: Boolean, nFeedFieldTypeEnum: NFeedFieldTypeEnum): Int {
        return if (isAutoComplete) {
            // In autocomplete mode, table select types get the table icon and all other types get
            // the search icon.
            if (nFeedFieldTypeEnum == NFeedFieldTypeEnum.TableSingleSelect
                || nFeedFieldTypeEnum == NFeedFieldTypeEnum.TableMultiSelect
            ) {
                R.drawable.table_right_icon
            } else {
                R.drawable.search_user_icon
            }
        } else {
            R.drawable.right_arrow
        }
    }

    /**
     * "multiple" wins over "multi", and neither key means single select. A null field throws.
     */
    private fun getIsMulti(insightField: JSONObject?): Boolean {
        return when {
            insightField!!.has("multiple") -> insightField.optBoolean("multiple")
            insightField.has("multi") -> insightField.optBoolean("multi")
            else -> false
        }
    }

    private fun getInsightSingleSelectField(
        url: String,
        data: JSONObject,
        insightField: JSONObject,
        isReference: Boolean = false,
        isGet: Boolean = false
    ) {
        // Declared before it is assigned so the text-change lambda can capture it. Reading it
        // before the constructor returns would throw.
        lateinit var singleUserPickerField: SingleUserPickerField
        singleUserPickerField = SingleUserPickerField(
            activity,
            rootView,
            getLabelText(data),
            onInsightFieldClickedFun(insightField, isReference, this@ScreenFields, url, isGet),
            data.optString("fieldId"),
            onClearInsightFieldClickedFun(this@ScreenFields),
            data.optBoolean("required", false),
            userInfoModel,
            data.optString("description"),
            true,
            null,
            false,
            0,
            insightField.optString("parentCustomFieldId", ""),
            // the field is read when the text changes, after it has been built
            { text: String -> onInsightSingleTextChanges(this@ScreenFields, singleUserPickerField)(text) },
            true,
            true,
            insightField.optString("customFieldId", "0")
        )
        if (fieldsDataArray!!.isNotEmpty()) {
            // The entry at fieldIndex must be a SingleUserPickerField. Any other type throws a
            // cast error, and an out-of-range index throws too.
            val existingField = fieldsDataArray!![fieldIndex] as SingleUserPickerField
            // An empty selection is stored as the text "null", so only a real value is copied
            // over.
            if (existingField.value != "null") {
                singleUserPickerField.setValue(
                    selectedID = existingField.selectedID,
                    value = existingField.value,
                    imageUrl = existingField.userAvatar!!
                )
            }
        }
        // The progress bar stays up until the default-value request below finishes.
        singleUserPickerField.showProgressBar()
        val customFieldId = insightField.optString("customFieldId", "0")
        getInsightFieldsDefaultValue(customFieldId = customFieldId, fields = singleUserPickerField)
        // fieldsArray must already be set up before any field is built, or this throws.
        fieldsArray!!.add(singleUserPickerField)
        mainView.addView(singleUserPickerField.getField())
    }

    private fun getInsightFieldsDefaultValue(customFieldId: String, fields: Any) {
        // With customFieldId "12" and requestTypesID 5, the path ends in
        // "/servicedesk/12/5/defaultValue". A missing id is sent as "0".
        UtilsClass().doPromise(
            this.activity as AppCompatActivity,
            mapOf(
                userInfoModel!!.authentication,
                "Content-Type" to "application/json"
            ),
            "screenFields single insight",
            userInfoModel.url +
                    "/rest/insight_servicedesk/1.0/servicedesk/" +
                    customFieldId + "/" + requestTypesID + "/defaultValue",
            "GET",
            "array"
        )
            .success(onInsightFieldDefaultData(this, fields))
            .fail(onInsightFieldDefaultDataFail(this, fields))
    }

    fun stopInsightFieldsProgressBar(fields: Any) {
        // Field types other than the two pickers are ignored.
        when (fields) {
            is SingleUserPickerField -> fields.hideProgressBar()
            is MultiUserPickerField -> fields.hideProgressBar()
        }
    }

    fun insightGetDataAPICall(
        url: String, searchText: String = "", parentField: Any?, insightField: JSONObject,
        dialog: MaterialDialog, selectedID: Any, addChip: (String?, String?, String) -> Unit,
        isGet: Boolean = false,
    ) {
        val recentSearches = ArrayList<String>()
        // 0 when the insight field has no customFieldId.
        val cfId = insightField.optInt("customFieldId", 0)
        // parent keys of a multi picker are sent comma separated
        var urlEndingPart = ""
        // GET sends the search and parent keys in the query string. POST sends them as a JSON body
        // with the request fields.
        if (isGet) {
            val finalUrl = when {
                parentField != null && parentField is SingleUserPickerField -> "$url/referencedobjects?query=$searchText&parentKeys=${parentField.getSelectedID()}&customFieldId=$cfId"
                parentField != null && parentField is MultiUserPickerField -> {
                    val keys = parentField.getSelectedID()
                    for (pos in keys.indices) urlEndingPart = if (urlEndingPart.isEmpty()) keys[pos] else "$urlEndingPart,${keys[pos]}"
                    "$url/referencedobjects?query=$searchText&parentKeys=$urlEndingPart&customFieldId=$cfId"
                }
                else -> "$url/objects?query=$searchText&customFieldId=$cfId"
            }
            UtilsClass().doPromise(
                activity!! as AppCompatActivity,
                mapOf(userInfoModel!!.authentication),
                "ScreenFields",
                finalUrl,
                "GET",
                "array"
            )
                .success(onInsightSearchResultSuccess(this, selectedID, recentSearches, dialog, addChip))
                .fail(onInsightSearchResultFail(this, dialog))
        } else {
            // Null when the portal block or its projectId is missing. org.json drops a key put
            // with null, so "currentProject" is then left out.
            val cfNewId = fieldsData?.optJSONObject("portal")?.optInt("projectId")
            UtilsClass().doPromise(
                fragmentActivity = activity!! as AppCompatActivity,
                headers = mapOf(
                    userInfoModel!!.authentication,
                    "Content-Type" to "application/json"
                ),
                tag = "ScreenFields",
                endPoint = url,
                method = "POST",
                data = when {
                    parentField != null && parentField is SingleUserPickerField -> JSONObject().put("currentProject", cfNewId).put("customFieldId", cfId)
                        .put("parentKeys", parentField.getSelectedID()).put("query", searchText).put("customFieldRequestFields", JSONArray(constructInsightAPIData(cfNewId))).toString()
                    parentField != null && parentField is MultiUserPickerField -> {
                        val keys = parentField.getSelectedID()
                        for (pos in keys.indices) urlEndingPart = if (urlEndingPart.isEmpty()) keys[pos] else "$urlEndingPart,${keys[pos]}"
                        JSONObject().put("currentProject", cfNewId).put("customFieldId", cfId).put("parentKeys", urlEndingPart).put("query", searchText).put("customFieldRequestFields", JSONArray(constructInsightAPIData(cfNewId))).toString()
                    }
                    else -> JSONObject().put("currentProject", cfNewId).put("customFieldId", cfId).put("query", searchText).put("customFieldRequestFields", JSONArray(constructInsightAPIData(cfNewId))).toString()
                }
            )
                .success(onInsightPostSearchResultSuccess(this, selectedID, recentSearches, dialog, addChip))
                .fail(onInsightPostSearchResultFail(this, dialog))
        }
    }

    fun onGetInsightFieldDataArrayPromiseFails(dialog: MaterialDialog) {
        // The dialog's views must be changed on the UI thread, and the request callback may run
        // elsewhere.
        activity?.runOnUiThread(Runnable {
            dialog.getCustomView().findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator).hide()
        })
    }

}

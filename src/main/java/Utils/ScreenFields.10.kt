package Utils

import Adapters.PersonAdapter
import Fields.CascadingSelectField
import Fields.CheckBoxesField
import Fields.DateTimeField
import Fields.LabelField
import Fields.MultiSelectField
import Fields.MultiUserPickerField
import Fields.MultilineTextField
import Fields.RadioSelectField
import Fields.SingleSelectField
import Fields.SingleUserPickerField
import Models.PersonModel
import Models.UserInfoModel

import android.app.Activity
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

class ScreenFields {
    private val activity: Activity?
    private val rootView: RelativeLayout
    internal val mainView: LinearLayout

    internal val fieldsArray: ArrayList<Any>? = ArrayList<Any>()
    private val fieldsDataArray : ArrayList<Any>?

    private val userInfoModel : UserInfoModel?

    private var fieldIndex : Int

    internal lateinit var picasso: Picasso

    private fun getCloudInsightMultiSelect(data: JSONObject) {
        val labelText = getLabelText(data)
        val fieldId  = data.optString("fieldId", "")
        val required = data.optBoolean("required", false)

        var field = MultiUserPickerField(
            this@ScreenFields.activity,
            this@ScreenFields.rootView,
            labelText,
            { searchedText, dialog, selectedID, addChip ->
                insightGetCloudDataAPICall(
                    data.optString("autoCompleteUrl", ""),
                    searchedText,
                    dialog,
                    selectedID,
                    addChip
                )
            },
            fieldId,
            {
                // Clearing resets the saved values at fieldIndex to single empty entries. The
                // saved entry there must be a MultiUserPickerField, or the cast fails.
                if (fieldsDataArray!!.isNotEmpty()) {
                    val selectedField = fieldsDataArray[fieldIndex] as MultiUserPickerField
                    selectedField.setValues(
                        mutableListOf<String>(""),
                        mutableListOf<String>(""),
                        mutableListOf<String>("")
                    )
                }
            },
            required,
            userInfoModel,
            data.optString("description", ""),
            isInsight = true,
            insightFieldId = data.optString("fieldId", "0"),
            isCloud = true
        )

        // When saved data exists, the new picker starts with the earlier ids, names and avatars
        // from the entry at fieldIndex.
        if (fieldsDataArray!!.isNotEmpty()) {
            val selectedField = fieldsDataArray[fieldIndex] as MultiUserPickerField
            field.setValues(
                selectedField.selectedID,
                selectedField.value,
                selectedField.avatars
            )
        }

        // Adding the field to fieldsArray is what makes it part of the body built for later
        // searches.
        fieldsArray!!.add(field)
        mainView.addView(field.getField())
    }

    internal fun insightGetCloudDataAPICall(
        url: String,
        searchedText: String,
        dialog: MaterialDialog,
        selectedID: Any?,
        addChip: (String, String, String) -> Unit
    ) {
        // A new list for each search, so results from an earlier query never mix in.
        var dialogUsers : ArrayList<PersonModel> = arrayListOf()
        val utils: UtilsClass = UtilsClass()
        val promise = utils.doPromise(
            activity!! as AppCompatActivity,
            mapOf(
                userInfoModel!!.authentication,
                "Content-Type" to "application/json"
            ),
            "ScreenFields",
            "${userInfoModel.url}${url}",
            "POST",
            null,
            null,
            null,
            null,
            JSONObject().put("fieldValueMap", JSONObject(getCloudInsightDataBodyString()))
                .put("query", searchedText).toString(),
        )

        promise.success {
            onGetCloudInsightFieldDataArrayPromiseSuccess(
                it,
                selectedID,
                dialogUsers,
                dialog,
                addChip
            )
        }
    }

    internal fun onGetCloudInsightFieldDataArrayPromiseSuccess(
        it: Any?,
        selectedID: Any?,
        persons: ArrayList<PersonModel>,
        dialog: MaterialDialog,
        addChip: (String, String, String) -> Unit
    ) {
        try {
            // A missing "results" array or a null response throws here and is handled by the catch
            // below, leaving the list unchanged.
            for (index in 0 until (it as JSONObject?)?.getJSONArray("results")?.length()!!) {
                var tempObject = (it as JSONObject?)!!.getJSONArray("results").getJSONObject(index)
                var attributes = tempObject.optJSONArray("attributes")
                // Results already chosen are skipped, whether the selection is a list of ids or a
                // single id. If the selection is of any other type, nothing is listed.
                if((selectedID is ArrayList<*> && selectedID.indexOf(tempObject.optString("id", "")) == -1) || (selectedID is String && selectedID != tempObject.optString("id", ""))) {
                    // The display name is the first value of the first attribute when attributes
                    // exist, otherwise the result's label.
                    persons.add(
                        PersonModel(
                            tempObject.optString("id", ""),
                            (if (attributes != null && attributes.length() > 0) attributes.getJSONObject(0)
                                ?.optJSONArray("objectAttributeValues")
                                ?.getJSONObject(0)
                                ?.optString("displayValue", "")!! else tempObject.optString("label", "")),
                            getInsightDescription(attributes),
                            tempObject.optJSONObject("avatar")?.optString("url288", "")!!,
                            tempObject.optJSONObject("avatar")?.optJSONObject("mediaClientConfig")
                        )
                    )
                }
            }
            // Views in the dialog are only touched through the UI thread.
            activity?.runOnUiThread(Runnable {
                val recyclerView = dialog.getCustomView().findViewById<RecyclerView>(R.id.userPickerRecyclerView)
                recyclerView.scheduleLayoutAnimation()
                recyclerView.layoutManager = LinearLayoutManager(activity)
                recyclerView.adapter = PersonAdapter(
                    activity, userInfoModel,
                    persons, picasso,
                    { position ->
                        addChip(persons[position].id, persons[position].lastName, persons[position].avatarUrl)
                    })
                // The loading indicator is hidden only once the list has been built; a failed
                // parse leaves it showing.
                dialog.getCustomView().findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator).hide()
            })
        } catch (ex: Exception) {
            UtilsClass.writeLogs(activity,"", "insightGetDataAPICall", null, false, null, ex)
            val logFile = LogFileClass(activity!!)
            logFile.error("======> onGetInsightFieldDataArrayPromise Exception")
            logFile.exception(ex)
            logFile.error("======> onGetInsightFieldDataArrayPromise Exception")
        }
    }

    /**
     * Exactly three attributes give "second | third" display values, two give only the second, and
     * any other count gives an empty description.
     */
    private fun getInsightDescription(attributes: JSONArray?) : String
    {
        if(attributes != null && attributes.length() == 3)
        {
            return "${attributes?.getJSONObject(1)?.optJSONArray("objectAttributeValues")!!.getJSONObject(0).optString("displayValue", "")} | ${attributes?.getJSONObject(2)?.optJSONArray("objectAttributeValues")?.getJSONObject(0)?.optString("displayValue", "")!!}"
        }
        else if(attributes != null && attributes.length() == 2)
        {
            return attributes?.getJSONObject(1)?.optJSONArray("objectAttributeValues")?.getJSONObject(0)?.optString("displayValue", "")!!
        }

        return ""
    }

    // Builds a JSON object string mapping field ids to the values currently entered on the screen.
    private fun getCloudInsightDataBodyString(): String {
        // Holds the "key":value pairs so far; only the first pair is written without a leading
        // comma.
        var result: String? = ""
        if (fieldsArray != null) {
            for (field in fieldsArray!!) {
                if (field is MultilineTextField) {
                    if ((field.value?.length ?: 0) > 0) {
                        // Free text goes through JSONObject.quote so quotes and newlines in the
                        // value cannot break the body.
                        result += if (result!!.isEmpty()) "\"${field.fieldId}\":${JSONObject.quote(field.value)}" else ",\"${field.fieldId}\":${JSONObject.quote(field.value)}"
                    }
                }
                else if(field is SingleSelectField)
                {
                    if (field.selectedID.isNotEmpty()) {
                        result += if(result!!.isEmpty()) "\"${field.fieldId}\":\"${field.selectedID}\"" else ",\"${field.fieldId}\":\"${field.selectedID}\""
                    }
                }
                else if(field is DateTimeField)
                {
                    if (field.selectedDate != null) {
                        if (field.dateTime != "datetime") {
                            val formatter = (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) else SimpleDateFormat("yy-MM-dd", Locale.getDefault()))
                            formatter.timeZone = TimeZone.getDefault()
                            result += if (result!!.isEmpty()) "\"${field.fieldId}\":\"${formatter.format(field.selectedDate!!)}\"" else ",\"${field.fieldId}\":\"${formatter.format(field.selectedDate!!)}\""
                        }
                        else
                        {
                            // Date-time fields carry time and the zone offset, such as "+0200"
                            // from the default time zone; plain date fields drop the time part.
                            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.getDefault())
                            formatter.timeZone = TimeZone.getDefault()
                            result += if (result!!.isEmpty()) "\"${field.fieldId}\":\"${formatter.format(field.selectedDate!!)}\"" else ",\"${field.fieldId}\":\"${formatter.format(field.selectedDate!!)}\""
                        }
                    }
                }
                else if (field is SingleUserPickerField)
                {
                    if (field.selectedID.isNotEmpty()) {
                        // A reporter picker is keyed as "reporter", not by its field id; every
                        // other single user picker uses its field id.
                        result += if(field.isReporter) (if(result?.length!! > 0) ",\"reporter\":\"${field.selectedID}\"" else "\"reporter\":\"${field.selectedID}\"") else if (result!!.isEmpty()) "\"${field.fieldId}\":\"${field.selectedID}\"" else ",\"${field.fieldId}\":\"${field.selectedID}\""
                    }
                }
                else if (field is MultiUserPickerField)
                {
                    if (field.selectedID.isNotEmpty()) {
                        var resultStr = ""
                        // Multi-user ids are joined into one comma-separated string, so ["a","b"]
                        // becomes "a,b".
                        for(item in field.selectedID)
                        {
                            var temp = item
                            if(resultStr.isNotEmpty())
                            {
                                temp = ",$item"
                            }
                            resultStr += temp
                        }
                        result += if(result!!.isEmpty()) "\"${field.fieldId}\":\"${resultStr}\"" else ",\"${field.fieldId}\":\"${resultStr}\""
                    }
                }
                else if(field is LabelField)
                {
                    if (field.selectedID.isNotEmpty()) {
                        var resultStr = ""
                        for(item in field.selectedID)
                        {
                            resultStr += if (resultStr.isEmpty()) item.toString() else ",$item"
                        }
                        result += if(result!!.isEmpty()) "\"${field.fieldId}\":\"${resultStr}\"" else ",\"${field.fieldId}\":\"${resultStr}\""
                    }
                }
                else if(field is MultiSelectField)
                {
                    if (field.selectedIDs.isNotEmpty()) {
                        var resultStr = ""
                        for(item in field.selectedIDs)
                        {
                            resultStr += if (resultStr.isEmpty()) item.toString() else ",$item"
                        }
                        result += if(result!!.isEmpty()) "\"${field.fieldId}\":\"${resultStr}\"" else ",\"${field.fieldId}\":\"${resultStr}\""
                    }
                }
                else if(field is CascadingSelectField)
                {
                    if((field.mainValue?.length ?: 0) > 0) {
                        result += if (result!!.isEmpty()) "\"${field.fieldId!!}\":\"${field.mainSelectedID}\"" else ",\"${field.fieldId!!}\":\"${field.mainSelectedID}\""
                    }
                    if((field.childValue?.length ?: 0) > 0) {
                        // The child value of a cascading select is sent under its own key, the
                        // field id with ":1" appended, so field "c5" produces both "c5" and
                        // "c5:1".
                        result += if (result!!.isEmpty()) "\"${field.fieldId!!}:1\":\"${field.childSelectedID}\"" else ",\"${field.fieldId!!}:1\":\"${field.childSelectedID}\""
                    }
                }
                else if(field is CheckBoxesField)
                {
                    if (field.selectedID.isNotEmpty()) {
                        var resultStr = ""
                        for(item in field.selectedID)
                        {
                            // Each checked id is written as a whole number, comma separated.
                            resultStr += if (resultStr.count() == 0) item.toInt().toString() else ",${item.toInt()}"
                        }
                        result += if(result!!.isEmpty()) "\"${field.fieldId}\":\"${resultStr}\"" else ",\"${field.fieldId}\":\"${resultStr}\""
                    }
                }
                else if(field is RadioSelectField)
                {
                    // A radio selection of 0 counts as nothing chosen and is left out of the body.
                    if(field.selectedID != 0)
                    {
                        result += if(result!!.isEmpty()) "\"${field.fieldId}\":\"${field.selectedID}\"" else ",\"${field.fieldId}\":\"${field.selectedID}\""
                    }
                }
            }
        }
        // The pairs are collected without braces and wrapped only here, so a screen with no filled
        // fields still yields "{}", and two filled fields give {"a":"x","b":"1,2"}.
        return "{$result}"
    }
}

package Utils

import Fields.CascadingSelectField
import Fields.DateTimeField
import Fields.MultiUserPickerField
import Fields.SingleUserPickerField
import Models.UserInfoModel

import android.app.Activity
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

class ScreenFields(valuesArray: ArrayList<Any>, portalId: Int, activity: Activity, rootView: RelativeLayout, mainView: LinearLayout?, userInfoModel: UserInfoModel?) {

    private val activity: Activity
    private val rootView: RelativeLayout
    internal val mainView: LinearLayout
    private val userInfoModel: UserInfoModel?
    internal val fieldsArray = ArrayList<Any>()
    private val fieldsDataArray: ArrayList<Any>
    private lateinit var onClick: () -> Unit
    private var fieldIndex = 0
    internal val portalId: Int

    private fun getMultiUserPickerField(dataObject: JSONObject, projectId: Int?, idValues: List<String>?, onClick: () -> Unit, onSearch: (url: String, dialog: MaterialDialog, selectedID: ArrayList<String>, addChip: (id: String, displayName: String, avatar: String) -> Unit) -> Unit) {
        // userInfoModel must be non-null here, or this throws. Cloud searches go through the
        // portal-scoped endpoint; server builds below 3.5.3 use the customershim path, and newer
        // ones use the customer path.
        val userSearchURL: String = if(userInfoModel?.isCloud!!) {
            "/rest/servicedesk/1/customer/portal/$portalId/user-search"
        }else {
            if (UtilsClass.checkVersionIfLessThen("3.5.3", activity as AppCompatActivity)) {
                "/servicedesk/customershim/rest/servicedesk/1/user-search"
            }else {
                "/rest/servicedesk/1/customer/user-search"
            }
        }

        // The search and click wrappers carry the callbacks into the field, so the field never
        // calls onSearch or onClick directly.
        val userSearch = MultiUserSearch(dataObject, onSearch, this, userSearchURL, projectId)
        val userClick = MultiUserClick(onClick)
        val listField = MultiUserPickerField(activity, rootView, getLabelText(dataObject), userSearch, dataObject.optString("fieldId", ""), userClick, dataObject.optBoolean("required", false), userInfoModel, dataObject.optString("description", ""))
        // Explicit ids take priority over the field's defaultList. A value restored from
        // fieldsDataArray below overrides both, since it is set last.
        if(idValues != null && idValues.isNotEmpty()){
            listField.setValues(idValues)
        }else if(dataObject.has("defaultList")){
            val displayNames = ArrayList<String>()
            val ids = ArrayList<String>()
            val avatars = ArrayList<String>()
            // The id, display name and avatar lists are filled in step so that index i refers to
            // one user in all three.
            for (i in 0 until dataObject.optJSONArray("defaultList")!!.length()) {
                val defaultJSONObject = dataObject.optJSONArray("defaultList")!!.getJSONObject(i)
                ids.add(defaultJSONObject.optString("id",""))
                displayNames.add(defaultJSONObject.optString("displayName",""))
                avatars.add(defaultJSONObject.optString("avatar",""))
            }
            listField.setValues(ids, displayNames, avatars)
        }
        // fieldsDataArray holds the fields from an earlier build of this screen. The entry at
        // fieldIndex must be a field of the same type, or the cast throws.
        if (fieldsDataArray.isNotEmpty()) {
            val listFieldOld = fieldsDataArray[fieldIndex] as MultiUserPickerField
            listField.setValues(listFieldOld.selectedID, listFieldOld.value, listFieldOld.avatars)
        }
        fieldsArray.add(listField)
        mainView.addView(listField.field)
    }

    /**
     * Passing a null dataObject builds a reporter-style field whose id is "reporter", which is
     * required and has no description.
     */
    private fun getUserPickerField(dataObject: JSONObject?, projectId: Int?, isReporter: Boolean = false, type: String? = "", idValue: String?, onClick: () -> Unit, onSearch: (url: String, dialog: MaterialDialog, selectedID: String, addChip: (id: String, displayName: String, avatar: String) -> Unit) -> Unit){
        val userSearchURL: String = if(userInfoModel?.isCloud!!) {
            "/rest/servicedesk/1/customer/portal/$portalId/user-search"
        }else {
            if (UtilsClass.checkVersionIfLessThen("3.5.3", activity as AppCompatActivity)) {
                "/servicedesk/customershim/rest/servicedesk/1/user-search"
            }else {
                "/rest/servicedesk/1/customer/user-search"
            }
        }
        val userSearch = SingleUserSearch(dataObject, onSearch, this, userSearchURL, projectId)
        val userClick = SingleUserClick(onClick)
        val listField = SingleUserPickerField(activity, rootView, getLabelText(dataObject, type), userSearch, dataObject?.optString("fieldId", "") ?: "reporter", userClick, dataObject?.optBoolean("required", false) ?: true, userInfoModel, dataObject?.optString("description", "") ?: "", !isReporter, type, isReporter)
        // For a reporter, the logged-in user is preselected. The field's defaultObject is used
        // only when the user has no key.
        if(isReporter) {
            if (userInfoModel!!.userKey != null) {
                listField.setValue(userInfoModel!!.userKey!!, userInfoModel!!.userDisplayName!!, userInfoModel!!.userAvatar!!)
            } else {
                val data = dataObject?.optJSONObject("defaultObject")
                if (data != null) {
                    listField.setValue(data.optString("id",""), data.optString("displayName",""), data.optString("avatar",""))
                }
            }
        }
        // An id given without a name or avatar still replaces any reporter or default value chosen
        // above.
        if(!idValue.isNullOrEmpty()){
            listField.setValue(idValue, "", "")
        }else if(dataObject != null && dataObject.has("defaultObject")){
            val defaultJSONObject = dataObject.optJSONObject("defaultObject")!!
            val id = defaultJSONObject.optString("id","")
            val name = defaultJSONObject.optString("displayName","")
            listField.setValue(id, name, defaultJSONObject.optString("avatar",""))
        }
        if (fieldsDataArray.isNotEmpty()) {
            val listFieldOld = fieldsDataArray[fieldIndex] as SingleUserPickerField
            // The string "null", not a null reference, marks an earlier field with no selection,
            // so that case keeps the values set above.
            if(listFieldOld.value != "null"){
                listField.setValue(listFieldOld.selectedID, listFieldOld.value, listFieldOld.userAvatar!!)
            }
        }
        fieldsArray.add(listField)
        // The reporter is inserted at position 0 so it always appears first in mainView. Other
        // fields are appended in call order.
        if(isReporter){
            mainView.addView(listField.field, 0)
        }else {
            mainView.addView(listField.field)
        }
    }

    private fun getDateFields(dataObject: JSONObject, type: String? = "", value: String? = "", dateFormat: String? = "", dateTimeFormat: String? = "", userLanguage: String? = "", onClick: () -> Unit) {
        val dateField = DateTimeField(activity, rootView, getLabelText(dataObject), type, dataObject.optString("fieldId", ""), dateFormat, dateTimeFormat, userLanguage, DateClick(onClick),dataObject.optBoolean("required",false), dataObject.optString("description", ""))
        if(value != null && value.isNotEmpty()){
            if (type == "datetime") {
                dateField.setValue(value)
            }else {
                dateField.setValue(value)
            }
        } else {
            if (dataObject.has("defaultObject")) {
                // userLanguage must be "lang_COUNTRY", e.g. "en_US" becomes Locale("en", "US").
                // Without an underscore, the [1] index throws.
                val timeFormat = STRFTime(if (type == "datetime") dateTimeFormat!! else dateFormat!!, Locale(userLanguage?.split('_')!![0], userLanguage.split('_')[1]))
                timeFormat.timeZone = TimeZone.getDefault()

                // defaultObject is read as epoch milliseconds and formatted in the device's time
                // zone. A missing value falls back to 0, which is the epoch itself.
                dateField.setValue(timeFormat.format(Date(dataObject.optLong("defaultObject", 0L))), Date(dataObject.optLong("defaultObject", 0L)))
            }
        }
        if (fieldsDataArray.isNotEmpty()) {
            val dateFieldOld = fieldsDataArray[fieldIndex] as DateTimeField
            // A previous value is restored only if a date was actually picked.
            if(dateFieldOld.selectedDate != null){
                dateField.setValue(dateFieldOld.value, dateFieldOld.selectedDate)
            }
        }
        fieldsArray.add(dateField)
        mainView.addView(dateField.field)
    }

    /**
     * idValues holds [parentValue, childValue] as integer strings, e.g. ["10", "12"]. Index 1 is
     * read whenever the list is non-empty, so a one-element list throws.
     */
    private fun getCascadeFields(dataObject: JSONObject, dataArray: JSONArray, idValues: List<String>? = emptyList(), onClick: () -> Unit) {
        var label: String
        var value: Int
        val mainLabels = ArrayList<String>()
        val mainValues = ArrayList<Int>()
        val mainChildLabels = ArrayList<Pair<Int, ArrayList<String>>>()
        val mainChildValues = ArrayList<Pair<Int, ArrayList<Int>>>()
        val selectedValues = ArrayList<Int>()
        var selectedMainValue = ""
        var selectedChildValue = ""
        for (i in 0 until dataArray.length()) {
            val tempArray = ArrayList<String>()
            val valuesArray = ArrayList<Int>()
            val dataArrayObject = dataArray.getJSONObject(i)

            label = dataArrayObject.optString("label", "")
            value = dataArrayObject.optInt("value", 0)
            mainLabels.add(label)
            mainValues.add(value)
            // A parent matched through idValues sets only the label. Its value is passed
            // separately at setValue time, so selectedValues stays untouched.
            if(idValues != null && idValues.isNotEmpty() && idValues[0].isNotEmpty() && idValues[0].toInt() == value){
                selectedMainValue = label
            }else {
                if (dataArrayObject.optBoolean("selected", false)) {
                    selectedMainValue = label
                    selectedValues.add(value)
                } else if (dataObject.has("defaultValues")) {
                    selectedMainValue =
                        dataObject.optJSONArray("defaultValues")!!.optJSONObject(0)
                            .optString("label", "")
                    selectedValues.add(
                        dataObject.optJSONArray("defaultValues")!!.optJSONObject(0)
                            .optInt("value", 0)
                    )
                }
            }
            // Child lists are recorded only for parents with a non-empty children array. Each list
            // is keyed by the parent's value so the field can look it up when that parent is
            // picked.
            if (dataArrayObject.has("children")) {
                if (dataArrayObject.optJSONArray("children")!!.length() > 0) {
                    for (j in 0 until dataArrayObject.optJSONArray("children")!!.length()) {
                        val childrenJSONObject =
                            dataArrayObject.optJSONArray("children")!!.optJSONObject(j)
                        if (childrenJSONObject != null) {
                            label = childrenJSONObject.optString("label", "")
                            value = childrenJSONObject.optInt("value", 0)
                            tempArray.add(label)
                            valuesArray.add(value)
                            if(idValues != null && idValues.isNotEmpty() && idValues[1].isNotEmpty() && idValues[1].toInt() == value){
                                selectedChildValue = label
                            }else {
                                if (childrenJSONObject.optBoolean("selected", false)) {
                                    selectedChildValue = label
                                    selectedValues.add(value)
                                } else if (dataObject.has("defaultValues")) {
                                    val defaultValueLabel =
                                        dataObject.optJSONArray("defaultValues")?.optJSONObject(0)
                                            ?.optJSONArray("children")?.optJSONObject(0)
                                            ?.optString("label", "")
                                    val defaultValueValue =
                                        dataObject.optJSONArray("defaultValues")?.optJSONObject(0)
                                            ?.optJSONArray("children")?.optJSONObject(0)
                                            ?.optInt("value", 0)
                                    // This assumes defaultValues' first entry has at least one
                                    // child. Otherwise the !! throws.
                                    selectedChildValue = defaultValueLabel!!
                                    selectedValues.add(defaultValueValue!!)
                                }
                            }
                        }
                    }

                    mainChildLabels.add(Pair(dataArrayObject.optInt("value", 0), tempArray))
                    mainChildValues.add(Pair(dataArrayObject.optInt("value", 0), valuesArray))

                }
            }
        }

        val cascadeField = CascadingSelectField(activity, rootView, getLabelText(dataObject), mainLabels, mainValues, mainChildLabels, mainChildValues, dataObject.optString("fieldId", ""), CascadeClick(onClick), dataObject.optBoolean("required", false), dataObject.optString("description", ""))
        if(idValues != null && idValues.isNotEmpty() && idValues[0].isNotEmpty() && idValues[1].isNotEmpty() && selectedMainValue.isNotEmpty() && selectedChildValue.isNotEmpty()){
            cascadeField.setValue(selectedMainValue, idValues[0].toInt(), selectedChildValue, idValues[1].toInt())
        }else if(selectedValues.isNotEmpty()) {
            cascadeField.setValue(selectedMainValue, selectedValues[0], selectedChildValue, selectedValues[1])
        }
        // Parts of the earlier selection override the defaults separately: the parent and the
        // child are each restored only if non-empty.
        if (fieldsDataArray.isNotEmpty()) {
            val cascadeFieldOld = fieldsDataArray[fieldIndex] as CascadingSelectField
            if(cascadeFieldOld.mainValue.isNotEmpty()) {
                cascadeField.mainValue = cascadeFieldOld.mainValue
                cascadeField.mainSelectedValue = cascadeFieldOld.mainSelectedID
            }
            if (cascadeFieldOld.childValue.isNotEmpty()) {
                cascadeField.childValue = cascadeFieldOld.childValue
                cascadeField.childSelectedValue = cascadeFieldOld.childSelectedID
            }
        }
        fieldsArray.add(cascadeField)
        mainView.addView(cascadeField.field)
    }

    /**
     * This issues an authenticated GET. The success handler gets selectedID and a fresh tempArray
     * to collect results before adding chips.
     */
    internal fun searchLabels(url: String, dialog: MaterialDialog, selectedID: ArrayList<String>, addChip: (url: String, Chips: JSONArray) -> Unit){
        val utilsClass = UtilsClass()
        val authHeaders = mapOf(userInfoModel!!.authentication)
        val tempArray = ArrayList<String>()
        utilsClass.doPromise(activity as AppCompatActivity, authHeaders, "ScreenFields", url, "GET")
                .success(SearchLabelsSuccess(selectedID, tempArray, this, dialog, addChip))
                .fail(SearchLabelsFail(this, dialog))
    }

    init {
        this.activity = activity
        this.rootView = rootView
        // mainView must be non-null even though the parameter allows null, since every field is
        // added to it.
        this.mainView = mainView!!
        this.portalId = portalId
        this.userInfoModel = userInfoModel
        this.fieldsDataArray = valuesArray
    }
}

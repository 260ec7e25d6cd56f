package Utils

import CustomComponent.CustomEditText
import Fields.MultiSelectField
import Fields.MultilineTextField
import Fields.RadioSelectField
import Fields.ReadOnlyTextField
import Fields.SingleSelectField
import Models.UserInfoModel

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class ScreenFields(
    private val activity: Activity?,
    private val fieldsArray: ArrayList<Any>?,
    private val mainView: LinearLayout,
    private val rootView: RelativeLayout,
    private val userInfoModel: UserInfoModel?,
    private val requestTypesID: Int,
    private val jwtString: String,
    private var reporterFieldsCount: Int,
    private var nFeedTableCount: Int,
    private var nFeedFieldsDependenciesArray: ArrayList<Pair<String, ArrayList<String>>> = arrayListOf(),
) {
    /**
     * Builds one nFeed single-select field, adds it to fieldsArray and mainView on the UI thread,
     * then starts its first options fetch. The caller's thread is not blocked.
     */
    private fun getNFeedSingleSelectField(
        data: JSONObject,
        directParent: JSONArray,
        projectId: Int?,
        isAutoComplete: Boolean = false,
        nFeedFieldTypeEnum: NFeedFieldTypeEnum = NFeedFieldTypeEnum.AutoComplete,
        fieldMirror: String = "",
        fieldPosition: Int? = null
    ) {
        // Declared before it is assigned because the fieldFetchHandler lambda below refers to it.
        // By the time that handler can run, field has been assigned.
        var field: SingleSelectField? = null
        val icons: ArrayList<Any> = arrayListOf()
        val iconsNames: ArrayList<Any> = arrayListOf()
        val textValues: ArrayList<CharSequence> = arrayListOf()
        val selectedIds: ArrayList<String> = arrayListOf()
        // Stays true until the first fetch ends, whether it succeeds or fails. Until then the
        // fetch handler does nothing, so opening the field cannot start a second request alongside
        // the first.
        var isFirstFetched = true

        var fieldId: String

        // Cloud data keys the field by "itemId" and other data by "fieldId". A missing key gives
        // an empty id.
        if (userInfoModel!!.isCloud!!) {
            fieldId = data.optString("itemId", "")
        } else {
            fieldId = data.optString("fieldId", "")
        }

        field = SingleSelectField(
            activity = this.activity,
            rootView = this.rootView,
            labelText = this.getLabelText(data),
            icons = icons,
            iconsNames = iconsNames,
            fieldId = fieldId,
            fieldType = "nFeed",
            fieldFetchHandler = {
                if (!isFirstFetched) {
                    // Later fetches pass fresh empty lists and a no-op success callback. Each
                    // request is built from field.parentData when it is sent, so it reflects the
                    // current parent values.
                    this.getNFeedSingleSelectData(
                        data,
                        arrayListOf(),
                        arrayListOf(),
                        projectId,
                        field!!,
                        nFeedFieldTypeEnum,
                        onDataSuccess = {}
                    )
                }
            },
            isRequired = data.optBoolean("required", false),
            info = data.optString("description", ""),
            icon = getIcon(isAutoComplete, nFeedFieldTypeEnum),
            isSimpleDropDown = isAutoComplete.not(),
            otherData = this.getNFeedFieldsOtherData(directParent),
            portalFieldType = "nFeed",
            directParent = directParent,
            fieldMirror = fieldMirror
        )

        // Without an activity, the field is built and fetched but never added to fieldsArray or
        // the view.
        if (this.activity != null) {
            this.activity.runOnUiThread {
                if (fieldPosition != null) {
                    // fieldsArray and mainView get the same index so list positions and view
                    // positions stay aligned. For example, fieldPosition 5, reporterFieldsCount 2
                    // and nFeedTableCount 1 give index 6. An index above the current size throws.
                    this.fieldsArray?.add(
                        fieldPosition + this.reporterFieldsCount - this.nFeedTableCount,
                        field
                    )
                    this.mainView.addView(
                        field.field,
                        fieldPosition + this.reporterFieldsCount - this.nFeedTableCount
                    )
                } else {
                    this.fieldsArray?.add(field)
                    this.mainView.addView(field.field)
                }
                // The bar is hidden only by a fetch callback on success or failure.
                field.showProgressBar()
            }
        }

        // This fetch runs even when activity is null. The cast to AppCompatActivity inside
        // getNFeedSingleSelectData then throws.
        getNFeedSingleSelectData(
            data,
            textValues,
            selectedIds,
            projectId,
            field,
            nFeedFieldTypeEnum,
            onDataSuccess = {
                isFirstFetched = false
            },
            onError = {
                isFirstFetched = false
            }
        )
    }

    /**
     * Requests options for one nFeed select field. The field's progress bar is hidden on success
     * or failure. onDataSuccess is called directly from the request callback, not inside
     * runOnUiThread, so it must not touch views.
     */
    private fun getNFeedSingleSelectData(
        data: JSONObject,
        textValues: ArrayList<CharSequence>,
        selectedIds: ArrayList<String>,
        projectId: Int?,
        field: SingleSelectField,
        nFeedFieldTypeEnum: NFeedFieldTypeEnum,
        isParentCall: Boolean = false,
        onDataSuccess: (JSONObject) -> Unit,
        onError: () -> Unit = {}
    ) {
        // Cloud builds the request from query parameters, including the parent ids and values from
        // field.parentData. The other branch posts a JSON body to the server at userInfoModel.url,
        // with formData built from the parents and fieldsArray.
        if (userInfoModel!!.isCloud!!) {
            UtilsClass().getNFeedFieldsDataCloud(
                this.activity as AppCompatActivity,
                null,
                "https://ecc.elements-apps.com/api/items-options/v2/portal/${field.fieldId}?projectId=${projectId}&ticketTypeId=${requestTypesID}${getParentIds(field.parentData)}${getParentValues(field.parentData)}",
                mapOf(
                    userInfoModel.authentication,
                    "Content-Type" to "application/json",
                    "Authorization" to jwtString
                ),
                { response ->
                    this.activity.runOnUiThread {
                        field.hideProgressBar()
                    }
                    onDataSuccess(response)
                },
                {
                    // Both branches route failure to the same handler, which hides the bar and
                    // calls onError.
                    getNFeedSingleSelectDataFail(
                        field.parentData,
                        field,
                        data,
                        textValues,
                        selectedIds,
                        projectId,
                        onError
                    )
                }
            )
        } else {
            UtilsClass().getNFeedFieldsData(
                this.activity as AppCompatActivity,
                null,
                userInfoModel.url + "/rest/nfeed/3.0/nFeed/field/input/options",
                mapOf(
                    userInfoModel.authentication,
                    "Content-Type" to "application/json"
                ),
                JSONObject()
                    .put("customFieldId", field.fieldId)
                    .put("view", "EDIT")
                    .put(
                        "fieldContext", JSONObject()
                            .put("isJsd", true)
                            .put("projectKey", projectId)
                            .put("requestTypeId", requestTypesID)
                    ).put("formData", UtilsClass().getNFeedFormData(field.parentData, fieldsArray)).toString(),
                { response ->
                    this.activity.runOnUiThread {
                        field.hideProgressBar()
                    }
                    onDataSuccess(response)
                },
                {
                    getNFeedSingleSelectDataFail(
                        field.parentData,
                        field,
                        data,
                        textValues,
                        selectedIds,
                        projectId,
                        onError
                    )
                }
            )
        }
    }

    // Adds the field at index t to data when it is one of the dependents of the i-th nFeed parent
    private fun handleDependenciesFieldData(
        i: Int,
        t: Int,
        data: ArrayList<Any>,
    ) {
        // A failed index or cast is logged here and not rethrown, so one bad entry does not stop
        // the caller's loop over t.
        try {
            // The field at t is added once for each dependent id it matches. A dependent id listed
            // twice therefore adds the field twice. Only SingleSelectField, MultiSelectField and
            // ReadOnlyTextField entries can match.
            for (j in 0..<this.nFeedFieldsDependenciesArray[i].second.size) {
                val item = this.fieldsArray!![t]
                when (item) {
                    is SingleSelectField -> {
                        if ((this.fieldsArray[t] as SingleSelectField).fieldId == this.nFeedFieldsDependenciesArray[i].second[j]) {
                            data.add(this.fieldsArray[t] as SingleSelectField)
                        }
                    }

                    is MultiSelectField -> {
                        if ((this.fieldsArray[t] as MultiSelectField).fieldId == this.nFeedFieldsDependenciesArray[i].second[j]) {
                            data.add(this.fieldsArray[t] as MultiSelectField)
                        }
                    }

                    is ReadOnlyTextField -> {
                        if ((this.fieldsArray[t] as ReadOnlyTextField).fieldId == this.nFeedFieldsDependenciesArray[i].second[j]) {
                            data.add(this.fieldsArray[t] as ReadOnlyTextField)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            val logFileClass = LogFileClass(this.activity)
            logFileClass.error("======> handleDependenciesFieldData Exception")
            logFileClass.exception(e)
            logFileClass.error("======> handleDependenciesFieldData Exception")
        }
    }

    // Clears the dependent data of the given field and hooks the parent fields' value changes
    private fun checkDirectParentFields(
        directParent: JSONArray,
        fieldId: String,
        data: JSONObject? = null,
        textValues: ArrayList<CharSequence> = arrayListOf(),
        selectedIds: ArrayList<String> = arrayListOf(),
        projectId: Int? = null,
        readOnlySelectFieldView: ReadOnlyTextField? = null
    ) {
        val fieldsData = JSONObject()
        // For the field matching fieldId, setDependenciesFieldsData runs once per otherData entry.
        // Every select and read-only field's loader is hidden, not only the one that matched.
        for (i in 0..<this.fieldsArray!!.size) {
            when (this.fieldsArray[i]) {
                is SingleSelectField -> {
                    if ((this.fieldsArray[i] as SingleSelectField).fieldId == fieldId) {
                        for (j in 0..<(this.fieldsArray[i] as SingleSelectField).otherData.size) {
                            this.setDependenciesFieldsData(i, j)
                        }
                    }
                    if (this.activity != null) {
                        this.activity.runOnUiThread {
                            (this.fieldsArray[i] as SingleSelectField).hideProgressBar()
                        }
                    }
                }

                is MultiSelectField -> {
                    if ((this.fieldsArray[i] as MultiSelectField).fieldId == fieldId) {
                        for (j in 0..<(this.fieldsArray[i] as MultiSelectField).otherData.size) {
                            this.setDependenciesFieldsData(i, j)
                        }
                    }
                    if (this.activity != null) {
                        this.activity.runOnUiThread {
                            (this.fieldsArray[i] as MultiSelectField).hideProgressBar()
                        }
                    }
                }

                is RadioSelectField -> {
                    for (j in 0..<directParent.length()) {
                        if ((this.fieldsArray[i] as RadioSelectField).fieldId == directParent.getString(
                                j
                            )
                        ) {
                            fieldsData.put(
                                (this.fieldsArray[i] as RadioSelectField).fieldId!!,
                                JSONArray().put((this.fieldsArray[i] as RadioSelectField).selectedID)
                            )
                        }

                        (this.fieldsArray[i] as RadioSelectField).onValueChange {
                            readOnlySelectFieldView?.showLoader()
                            getReadOnlyData(
                                data!!,
                                readOnlySelectFieldView,
                                projectId,
                                fieldId,
                                true
                            )
                        }
                    }
                }

                is ReadOnlyTextField -> {
                    if ((this.fieldsArray[i] as ReadOnlyTextField).fieldId == fieldId) {
                        for (j in 0..<(this.fieldsArray[i] as ReadOnlyTextField).otherData.size) {
                            this.setDependenciesFieldsData(i, j)
                        }
                    }
                    if (this.activity != null) {
                        this.activity.runOnUiThread {
                            (this.fieldsArray[i] as ReadOnlyTextField).hideLoader()
                        }
                    }
                }

                is MultilineTextField -> {
                    // Each directParent entry gets its own handler, runnable and text watcher on
                    // this field.
                    for (j in 0..<directParent.length()) {
                        val handler = Handler(Looper.getMainLooper())
                        var lastUpdatedTime = 0L
                        val delay = 1000L
                        // The handler uses the main looper, so this runs on the UI thread.
                        val runnable = Runnable {
                            val currentTime = System.currentTimeMillis()
                            // Since the runnable is posted 1000 ms after the last edit, this check
                            // (more than 500 ms since the last edit) holds whenever it fires. For
                            // example, edits at 0, 300 and 700 ms give one fetch at about 1700 ms.
                            if (currentTime > lastUpdatedTime + delay - 500) {
                                readOnlySelectFieldView?.showLoader()
                                getReadOnlyData(
                                    data!!,
                                    readOnlySelectFieldView,
                                    projectId,
                                    fieldId,
                                    true
                                )
                            }
                        }
                        if ((this.fieldsArray[i] as MultilineTextField).fieldId == directParent.getString(
                                j
                            )
                        ) {
                            fieldsData.put(
                                (this.fieldsArray[i] as MultilineTextField).fieldId,
                                JSONArray()
                                    .put((this.fieldsArray[i] as MultilineTextField).value)
                            )
                        }
                        (this.fieldsArray[i] as MultilineTextField).field
                            .findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox)
                            .findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText)
                            .addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                }

                                override fun afterTextChanged(s: Editable?) {
                                    // Each keystroke cancels the pending fetch and schedules a new
                                    // one, so only the last edit in a burst triggers a request.
                                    handler.removeCallbacks(runnable) // Remove pending runnable
                                    lastUpdatedTime =
                                        System.currentTimeMillis() // Update last input time
                                    handler.postDelayed(runnable, delay) // Schedule execution
                                }
                            })
                    }
                }
            }
        }
        // For every field that is the parent (first) of a dependency entry, a value change
        // refetches the options of that entry's dependents.
        if (this.nFeedFieldsDependenciesArray.isNotEmpty()) {
            // This list is shared by all the listeners registered below. Each change clears it
            // before refilling it, so it holds only the current parent's dependents.
            val singleSelectFieldData: ArrayList<Any> = arrayListOf()
            for (i in 0..<this.fieldsArray.size) {
                for (j in 0..<this.nFeedFieldsDependenciesArray.size) {
                    when (this.fieldsArray[i]) {
                        is SingleSelectField -> {
                            if (this.fieldsArray[i] is SingleSelectField) {
                                if ((this.fieldsArray[i] as SingleSelectField).fieldId == this.nFeedFieldsDependenciesArray[j].first) {
                                    (this.fieldsArray[i] as SingleSelectField).onValueChange { _, _, _ -> }

                                    (this.fieldsArray[i] as SingleSelectField).onValueChange { _, _, _ ->
                                        singleSelectFieldData.clear()
                                        // Collects every field in fieldsArray whose id is one of
                                        // the dependents of parent j.
                                        for (t in 0..<this.fieldsArray.size) {
                                            this.handleDependenciesFieldData(j, t, singleSelectFieldData)
                                        }
                                        // Only SingleSelectField dependents are refetched.
                                        // MultiSelectField and ReadOnlyTextField dependents are
                                        // collected but not reloaded here.
                                        for (relatedField in singleSelectFieldData) {
                                            if (relatedField is SingleSelectField) {
                                                relatedField.showProgressBar()
                                                // isParentCall is true and success is a no-op. The
                                                // dependent's progress bar is still hidden by the
                                                // fetch callback.
                                                this.getNFeedSingleSelectData(
                                                    data!!,
                                                    textValues,
                                                    selectedIds,
                                                    projectId,
                                                    relatedField,
                                                    NFeedFieldTypeEnum.AutoComplete,
                                                    true,
                                                    {}
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        is MultiSelectField -> {
                            if (this.fieldsArray[i] is MultiSelectField) {
                                if ((this.fieldsArray[i] as MultiSelectField).fieldId == this.nFeedFieldsDependenciesArray[j].first) {
                                    (this.fieldsArray[i] as MultiSelectField).onValueChange { }

                                    (this.fieldsArray[i] as MultiSelectField).onValueChange {
                                        singleSelectFieldData.clear()
                                        for (t in 0..<this.fieldsArray.size) {
                                            this.handleDependenciesFieldData(j, t, singleSelectFieldData)
                                        }
                                        for (relatedField in singleSelectFieldData) {
                                            if (relatedField is SingleSelectField) {
                                                relatedField.showProgressBar()
                                                this.getNFeedSingleSelectData(
                                                    data!!,
                                                    textValues,
                                                    selectedIds,
                                                    projectId,
                                                    relatedField,
                                                    NFeedFieldTypeEnum.AutoComplete,
                                                    true,
                                                    {}
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        is ReadOnlyTextField -> {
                            if (this.fieldsArray[i] is ReadOnlyTextField) {
                                if ((this.fieldsArray[i] as ReadOnlyTextField).fieldId == this.nFeedFieldsDependenciesArray[j].first) {
                                    (this.fieldsArray[i] as ReadOnlyTextField).onValueChange { }

                                    (this.fieldsArray[i] as ReadOnlyTextField).onValueChange {
                                        singleSelectFieldData.clear()
                                        for (t in 0..<this.fieldsArray.size) {
                                            this.handleDependenciesFieldData(j, t, singleSelectFieldData)
                                        }
                                        for (relatedField in singleSelectFieldData) {
                                            if (relatedField is SingleSelectField) {
                                                relatedField.showProgressBar()
                                                this.getNFeedSingleSelectData(
                                                    data!!,
                                                    textValues,
                                                    selectedIds,
                                                    projectId,
                                                    relatedField,
                                                    NFeedFieldTypeEnum.AutoComplete,
                                                    true,
                                                    {}
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Hides the progress bar and calls onError together on the UI thread. With a null activity
     * neither happens, so onError is never called and isFirstFetched stays true.
     */
    private fun getNFeedSingleSelectDataFail(
        directParentData: JSONArray,
        field: SingleSelectField,
        data: JSONObject,
        textValues: ArrayList<CharSequence>,
        selectedIds: ArrayList<String>,
        projectId: Int?,
        onError: () -> Unit
    ) {
        if (this.activity != null) {
            this.activity.runOnUiThread {
                field.hideProgressBar()
                onError()
            }
        }
    }

}

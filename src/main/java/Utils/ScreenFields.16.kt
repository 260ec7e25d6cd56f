package Utils

import Adapters.PersonAdapter
import Fields.MultiSelectField
import Fields.MultiUserPickerField
import Fields.MultilineTextField
import Models.PersonModel
import Models.UserInfoModel
import android.app.Activity
import android.net.Uri
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class ScreenFields(private val activity: Activity?, private val rootView: RelativeLayout, private val mainView: LinearLayout, private val fieldsArray: ArrayList<Any>?, private val fieldsDataArray: ArrayList<Any>?, private val onClick: () -> Unit, private val uri: Uri?= null,
                   private var fieldIndex: Int =0,
                   private val userInfoModel: UserInfoModel?, private var picasso: Picasso
) {


    /**
     * PERSONS IS ONLY APPENDED TO, NEVER CLEARED. THE SAME LIST IS GIVEN TO BOTH THE ADAPTER AND
     * THE CHOOSER, SO THEY SEE ITS LATER CHANGES.
     */
    fun onGetInsightFieldDataArrayPromiseSuccess(
        response: Any?,
        selectedId: Any,
        persons: ArrayList<PersonModel>,
        dialog: MaterialDialog,
        addChip: (String, String, String) -> Unit
    ) {
        try {



            if (response is JSONArray) {

                for (i in 0 until response.length()) {
                    val data = response.getJSONObject(i)
                    // ITEMS ALREADY SELECTED ARE SKIPPED, AS ARE ALL ITEMS WHEN SELECTED ID IS NEITHER A STRING NOR AN ARRAY
                    var dataExistInSelectedObjects = true
                    // IF SELECTED ID IS A STRING THEN IT IS SIMPLY COMPARED
                    if (selectedId is String) {
                        if (selectedId != data.optString("id", ""))
                            dataExistInSelectedObjects = false
                    } else if (selectedId is ArrayList<*>) {
                        // IF SELECTED ID IS AN ARRAY THEN EACH ENTRY IS CHECKED
                        if (selectedId.none { (it as String).contains(data.optString("id", "")) })
                            dataExistInSelectedObjects = false
                    }
                    // AN ARRAY ENTRY MATCHES WHEN IT CONTAINS THE ITEM ID AS A SUBSTRING, SO AN
                    // ENTRY "10" ALSO MATCHES ID "1". AN ITEM WITHOUT AN ID GIVES "", WHICH ANY
                    // ENTRY MATCHES, SO IT IS SKIPPED UNLESS THE ARRAY IS EMPTY.
                    if (dataExistInSelectedObjects) continue
                    val objectKey = data.optString("objectKey", "")
                    val name = data.optString("label", "")
                    // AN ITEM WITHOUT AN AVATAR OBJECT THROWS HERE. THAT ENDS THE WHOLE LOOP IN
                    // THE CATCH BELOW, SO THE LIST IS NOT BOUND AND THE INDICATOR IS NOT HIDDEN.
                    val avatar = data.optJSONObject("avatar")?.optString("url288", "")!!
                    persons.add(PersonModel(objectKey, name, "", avatar))
                }
            } else if (response is JSONObject) {
                val objectArray = response.getJSONArray("objects")

                for (i in 0 until objectArray.length()) {
                    val data = objectArray.getJSONObject(i)
                    // ITEMS ALREADY SELECTED ARE SKIPPED, AS ARE ALL ITEMS WHEN SELECTED ID IS NEITHER A STRING NOR AN ARRAY
                    var dataExistInSelectedObjects = true
                    // IF SELECTED ID IS A STRING THEN IT IS SIMPLY COMPARED
                    if (selectedId is String) {
                        if (selectedId != data.optString("id", ""))
                            dataExistInSelectedObjects = false
                    } else if (selectedId is ArrayList<*>) {
                        // IF SELECTED ID IS AN ARRAY THEN EACH ENTRY IS CHECKED
                        if (selectedId.none { (it as String).contains(data.optString("id", "")) })
                            dataExistInSelectedObjects = false
                    }
                    if (dataExistInSelectedObjects) continue
                    val objectKey = data.optString("objectKey", "")
                    val name = data.optString("label", "")
                    val avatar = data.optJSONObject("avatar")?.optString("url288", "")!!
                    persons.add(
                        PersonModel(
                            objectKey,
                            name,
                            "",
                            avatar
                        )
                    )

                }
            }

            // VIEWS ARE ONLY TOUCHED ON THE UI THREAD. WHEN ACTIVITY IS NULL NOTHING RUNS, SO THE
            // LIST STAYS UNBOUND AND THE INDICATOR KEEPS SHOWING.
            activity?.runOnUiThread {
                dialog.getCustomView().findViewById<RecyclerView>(R.id.userPickerRecyclerView).apply {
                    scheduleLayoutAnimation()
                    layoutManager = LinearLayoutManager(activity)
                    adapter =
                        PersonAdapter(
                            activity,
                            userInfoModel,
                            persons,
                            picasso,
                            InsightPersonChooser(addChip, persons)
                        )

                }
                dialog.getCustomView().findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator)
                    .hide()
            }

        } catch (e: Exception) {
            UtilsClass.writeLogs(activity, "", "insightGetDataAPICall", null, false, null, e)
            val lfc = LogFileClass(activity!!)
            lfc.error("======> onGetInsightFieldDataArrayPromise Exception")
            lfc.exception(e)
            lfc.error("======> onGetInsightFieldDataArrayPromise Exception")
        }
    }

    private fun getInsightMultipleSelectField(
        url: String,
        data: JSONObject,
        insightField: JSONObject,
        isReference: Boolean = false,
        isGet: Boolean = false
    ) {
        // Held in a Ref so the change listener sees the field created below
        val personMultiSelect = Ref.ObjectRef<MultiUserPickerField>()

        val tag = getLabelText(data)
        val fieldId = data.optString("fieldId", "")
        val required = data.optBoolean("required", false)
        val desc = data.optString("description", "")
        val dependantCustomFieldKey =
            insightField.optString("parentCustomFieldId", "")
        val customFieldId = insightField.optString("customFieldId", "0")

        personMultiSelect.element = MultiUserPickerField(
            activity,
            rootView,
            tag,
            InsightSelectionLoader(insightField, isReference, this, url, isGet),
            fieldId,
            InsightSelectionClear(this),
            required,
            userInfoModel,
            desc,
            hostColor = 0,
            dependantCustomFieldKey,
            InsightSelectionChanged(this, personMultiSelect),
            insightField = true,
            customFieldId = customFieldId,
            isMulti = true
        )
        // A NON-EMPTY DATA ARRAY MEANS A SAVED FORM IS BEING RESTORED. THE ENTRY AT FIELD INDEX
        // MUST BE A MULTI USER PICKER FIELD, OR THE CAST THROWS.
        if (fieldsDataArray!!.isNotEmpty()) {
            personMultiSelect.element.setValues(
                (fieldsDataArray[fieldIndex] as MultiUserPickerField).selectedID,
                (fieldsDataArray[fieldIndex] as MultiUserPickerField).value,
                (fieldsDataArray[fieldIndex] as MultiUserPickerField).avatars
            )
        }
        // THE PROGRESS BAR IS SHOWN BEFORE THE DEFAULT VALUE REQUEST IS STARTED.
        personMultiSelect.element.showProgressBar()
        val customFieldId1 = insightField.optString("customFieldId", "0")
        getInsightFieldsDefaultValue(customFieldId1, personMultiSelect.element)

        // FIELDS ARRAY ORDER FOLLOWS BUILD ORDER. THIS IS THE ORDER THAT FIELD INDEX LOOKUPS IN A
        // SAVED DATA ARRAY RELY ON.
        fieldsArray!!.add(personMultiSelect.element)
        mainView.addView(personMultiSelect.element.field)
    }

    private fun getMultiSelectFields(data: JSONObject, dataArray: JSONArray) {

        uri?.let {
            val values = ArrayList<String>()
            // THE QUERY PARAMETER IS NAMED BY THE FIELD ID AND SPLIT ON COMMAS, SO "a,b" GIVES [a,
            // b]. A MISSING PARAMETER LEAVES THE LIST EMPTY, WHICH MAKES THE OVERLOAD FALL BACK TO
            // SELECTED FLAGS AND DEFAULTS.
            it.getQueryParameter(data.optString("fieldId", "")).also { value ->
                value?.split(",")?.map { item -> values.add(item) }
            }
            getMultiSelectFields(data, values, dataArray, onClick)

        } ?: run {
            getMultiSelectFields(data, dataArray = dataArray, onClick = onClick)
        }
    }


    private fun getCheckBoxesField(data: JSONObject, dataArray: JSONArray) {

        uri?.let {
            val values = ArrayList<Int>()
            it.getQueryParameter(data.optString("fieldId", "")).also { value ->
                value?.split(",")?.map { item -> values.add(item.toInt()) }
            }
            getCheckBoxesFields(data, dataArray, values)

        } ?: run {
            getCheckBoxesFields(data, dataArray)
        }
    }

    private fun getTextFields(data: JSONObject, value: String? = "", fieldType: String = "") {
        val tag = getLabelText(data)
        val required = data.optBoolean("required", false)
        val fieldId = data.optString("fieldId", "")
        val desc = data.optString("description", "")


        var multilineField = MultilineTextField(
            activity!!,
            rootView,
            tag,
            required,
            fieldId,
            desc,
            fieldType
        )

        // AN EXPLICIT VALUE WINS OVER DEFAULT OBJECT. SAVED STATE BELOW THEN OVERRIDES BOTH.
        if (!value.isNullOrEmpty()) multilineField.setValue(value) else if (data.has("defaultObject")) {
            multilineField.setValue(data.optString("defaultObject", ""))
        }
        if (fieldsDataArray!!.isNotEmpty())
            multilineField.setValue((fieldsDataArray[fieldIndex] as MultilineTextField).value)

        fieldsArray!!.add(multilineField)
        mainView.addView(multilineField.field)

    }

    /**
     * get label text for display
     */
    private fun getLabelText(data: JSONObject?, type: String = ""): String? {
        // THE ORGANISATION PICKER ALWAYS GETS THE SHARE WITH TEXT. OTHERWISE AN EMPTY LABEL SHOWS
        // CLICK TO PREVIEW, A MISSING LABEL FALLS BACK TO NAME, AND NULL DATA GIVES RAISE ON
        // BEHALF.
        return if (type.isNotEmpty() && (type == "organisationpicker")) {
            activity?.getString(R.string.shareWith)

        } else if (data != null && data.has("label")) {
            data.optString("label", "").ifEmpty {
                getActivity()?.getString(R.string.clickToPreview)
            }
        } else if (data != null) {
            data.optString("name", "")
        } else activity?.getString(R.string.raiseOnBehalf)

    }

    /**
     * AN EMPTY ID VALUES LIST MEANS THE URI GAVE NO SELECTION. THE OPTIONS' OWN SELECTED FLAGS AND
     * THE DEFAULTS ARE THEN USED INSTEAD.
     */
    private fun getMultiSelectFields(
        data: JSONObject,
        idValues: ArrayList<String> = ArrayList(),
        dataArray: JSONArray,
        onClick: () -> Unit
    ) {
        val fieldTexts = ArrayList<String>()
        val fieldIds = ArrayList<String>()
        val selectedValues = ArrayList<CharSequence>()
        val selectedValuesIDs = ArrayList<String>()
        val selectedValuesLabels = ArrayList<CharSequence>()

        for (i in 0 until dataArray.length()) {
            val field = dataArray.getJSONObject(i)
            val label1 = field.optString("value", "")
            val text = field.optString("label", "")
            val selected = field.optBoolean("selected", false)
            fieldTexts.add(text)
            fieldIds.add(label1)
            // CHECK IF IDS WERE SENT WITH URI.
            if (idValues.isNotEmpty() && idValues.contains(label1)) {
                selectedValues.add(text)
            } else if (idValues.isEmpty() && selected) {
                selectedValuesLabels.add(text)
                selectedValuesIDs.add(label1)

            }
        }
        // TAKE DEFAULT VALUE ONLY IF URI IDS WERE EMPTY
        if (data.has("defaultValues") && idValues.isEmpty()) {
            // DEFAULTS ARE ADDED AFTER THE OPTIONS MARKED SELECTED, SO A VALUE THAT IS BOTH
            // SELECTED AND A DEFAULT IS LISTED TWICE.
            for (i in 0 until data.optJSONArray("defaultValues")!!.length()) {
                selectedValuesIDs.add(data.optJSONArray("defaultValues")!!.optJSONObject(i)
                    .optString("value", ""))
                selectedValuesLabels.add(data.optJSONArray("defaultValues")!!.optJSONObject(i)
                    .optString("label", ""))
            }
        }

        val multiSelectField =
            MultiSelectField(
                activity,
                rootView,
                getLabelText(data),
                fieldTexts,
                fieldIds,
                data.optString("fieldId", ""),
                MultiSelectOpener(onClick),
                data.optBoolean("required", false),
                data.optString("description", ""),
                fieldValueHandler = MultiSelectValueHandler,
                userInfoModel = userInfoModel!!
            )
        // AN ID FROM THE URI THAT MATCHES NO OPTION IS STILL PASSED AS SELECTED. IF NONE OF THE
        // URI IDS MATCH, THE ELSE BRANCH RUNS WITH EMPTY LISTS, BECAUSE SELECTED FLAGS AND
        // DEFAULTS ARE ONLY COLLECTED WHEN THE URI GAVE NO IDS.
        if (selectedValues.isNotEmpty() && idValues.isNotEmpty())
            multiSelectField.setValues(selectedValues.toTypedArray(), idValues)
        else
            multiSelectField.setValues(selectedValuesLabels.toTypedArray(), selectedValuesIDs)
        // SAVED STATE AT FIELD INDEX OVERRIDES THE URI, SELECTED AND DEFAULT VALUES. THE ENTRY
        // MUST BE A MULTI SELECT FIELD WITH NON-NULL SELECTED ITEMS.
        if (fieldsDataArray!!.isNotEmpty()) {
            multiSelectField.setValues(
                (fieldsDataArray[fieldIndex] as MultiSelectField).fieldValues,
                (fieldsDataArray[fieldIndex] as MultiSelectField).selectedIDs
            )
            multiSelectField.setSelectedItems((fieldsDataArray[fieldIndex] as MultiSelectField).selectedItems!!);
        }
        fieldsArray!!.add(multiSelectField)
        mainView.addView(multiSelectField.field)
    }


}

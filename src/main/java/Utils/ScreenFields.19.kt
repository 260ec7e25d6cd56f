package Utils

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
import Models.UserInfoModel

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class ScreenFields(
        private val activity: Activity,
        val fieldsArray: ArrayList<Any>,
        private val userInfoModel: UserInfoModel?
) {

    fun searchUsers(
        url: String,
        dialog: MaterialDialog,
        selectedID: Any?,
        addChip: (objectReporter: String, displayName: String, emailAddress: String) -> Unit,
        headers: Map<String, String> = mapOf(userInfoModel!!.authentication),
        responseType: String = "array"
    ) {
        var users = ArrayList<Any>()
        UtilsClass().doPromise(activity as AppCompatActivity, headers, "ScreenFields", url, "GET", responseType)
            .success(SearchUsersSuccess(selectedID, users, this, dialog, addChip))
            .fail(SearchUsersFail(this, dialog))
    }

    private fun constructInsightAPIData(projectId: Int?): String {
        var fieldIDs = ""
        if (fieldsArray != null) {
            fieldsArray.forEach {
                when (it) // do another check to make sure we do not add field  that has empty value or empty string inside
                {
                    is MultilineTextField      ->
                    {
                        if (it.value.isNotEmpty())
                        {
                            if (it.type == "number") {
                                fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":" + it.value.toDouble() + "}"
                                else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":" + it.value.toDouble() + "}"
                            } else {
                                var valueItem = it.value
                                if (valueItem.contains("\r")) valueItem = valueItem.replace("\r", "")
                                if (valueItem.contains("\n")) valueItem = valueItem.replace("\n", "\\n")
                                fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + valueItem + "\"}"
                                else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + valueItem + "\"}"
                            }
                        }
                    }
                    is SingleSelectField       ->
                    {
                        if (it.selectedID.isNotEmpty())
                            fieldIDs +=
                                if (it.fieldId == "priority")
                                {
                                    // Priority is sent in the same format as the other single selects
                                    if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.value + "\"}"
                                    else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.value + "\"}"
                                }
                                else
                                {
                                    if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.value + "\"}"
                                    else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.value + "\"}"
                                }
                    }
                    is DateTimeField           ->
                    {
                        if (it.selectedDate != null) {
                            if (it.dateTime != "datetime") {
                                @SuppressLint("SimpleDateFormat") val sdf =
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) else SimpleDateFormat("yy-MM-dd", Locale.getDefault())
                                sdf.timeZone = TimeZone.getDefault()
                                fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + sdf.format(it.selectedDate!!) + "\"}"
                                else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + sdf.format(it.selectedDate!!) + "\"}"
                            } else {
                                @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.getDefault())
                                sdf.timeZone = TimeZone.getDefault()
                                fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + sdf.format(it.selectedDate!!) + "\"}"
                                else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + sdf.format(it.selectedDate!!) + "\"}"
                            }
                        }
                    }
                    is SingleUserPickerField   ->
                    {
                        if (it.selectedID.isNotEmpty()) {
                            if (it.isReporter) {
                                fieldIDs += if (fieldIDs.isNotEmpty()) ",{\"fieldId\":\"reporter\",\"value\":\"" + it.selectedID + "\"}"
                                else "{\"fieldId\":\"reporter\",\"value\":\"" + it.selectedID + "\"}"
                            } else {
                                fieldIDs +=
                                    if (!it.isInsight)
                                        if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\", \"value\":\"" + it.selectedID + "\"}"
                                        else ",{\"fieldId\":\"" + it.fieldId + "\", \"value\":\"" + it.selectedID + "\"}"
                                    else
                                    {
                                        if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.selectedID + "\"}"
                                        else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.selectedID + "\"}"
                                    }
                            }
                        }
                    }
                    is MultiUserPickerField    ->
                    {
                        if (it.isInsight)
                        {
                            if (it.selectedID.isNotEmpty())
                            {
                                it.selectedID.forEach { selectedId ->
                                    fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                                    else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                                }
                            }
                        }
                        else
                        {
                            if (it.selectedID.isNotEmpty())
                            {
                                it.selectedID.forEach { selectedId ->
                                    fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                                    else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                                }
                            }
                        }
                    }
                    is LabelField              ->
                    {
                        if (it.selectedID.isNotEmpty())
                        {
                            it.selectedID.forEach { selectedId ->
                                fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                                else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                            }
                        }
                    }
                    is MultiSelectField        ->
                    {
                        if (it.selectedIDs.isNotEmpty())
                        {
                            it.selectedIDs.forEach { selectedId ->
                                fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                                else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                            }
                        }
                    }
                    is CascadingSelectField    ->
                    {
                        if (it.mainValue.isNotEmpty()) {
                            fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId!! + "\",\"value\":\"" + it.mainSelectedID + "\"}"
                            else ",{\"fieldId\":\"" + it.fieldId!! + "\",\"value\":\"" + it.mainSelectedID + "\"}"
                        }

                        if (it.childValue.isNotEmpty()) {
                            fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId!! + ":1\",\"value\":\"" + it.childSelectedID + "\"}"
                            else ",{\"fieldId\":\"" + it.fieldId!! + ":1\",\"value\":\"" + it.childSelectedID + "\"}"
                        }
                    }
                    is CheckBoxesField         ->
                    {
                        if (it.selectedID.isNotEmpty())
                        {
                            it.selectedID.forEach { number ->
                                fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + number.toInt() + "\"}"
                                else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + number.toInt() + "\"}"
                            }
                        }
                    }
                    is RadioSelectField        ->
                    {
                        if (it.selectedID != 0) {
                            fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.selectedID + "\"}"
                            else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.selectedID + "\"}"
                        }
                    }
                }
            }
        }

        fieldIDs += if (fieldIDs?.isEmpty()!!) "{\"fieldId\":\"pid\",\"value\":$projectId}" else ",{\"fieldId\":\"pid\",\"value\":$projectId}"
        fieldIDs = "[$fieldIDs]"
        return fieldIDs
    }
}

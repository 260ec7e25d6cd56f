package Utils

import Fields.CascadingSelectField
import Fields.CheckBoxesField
import Fields.DateTimeField
import Fields.LabelField
import Fields.MultiSelectField
import Fields.MultiUserPickerField
import Fields.MultilineTextField
import Fields.RadioSelectField
import Fields.ReadOnlyTextField
import Fields.SingleSelectField
import Fields.SingleUserPickerField
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class UtilsClass {
    companion object {
        // Builds the request payload JSON from the form fields and the attachment ids.
        fun constructAPIData(fieldsArray: ArrayList<Any>?, serviceDeskID: Int?, requestTypeID: Int?, attachmentDataTempIds: ArrayList<String>?): String {
            var json = ""
            var raiseOnBehalf = ""
            fieldsArray?.forEach {
                when (it) {
                    is ReadOnlyTextField -> {
                        if (it.isDate) {
                            if (json.isEmpty()) json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":\"" + (it.selectedIds[0]).toString() + "\""
                            else json += ",\"" + (it.fieldId).toString() + "\":\"" + (it.selectedIds[0]).toString() + "\""
                        } else {
                            if (json.isEmpty()) {
                                json += "{\"requestFieldValues\":{"
                                for (item in 0..it.selectedIds.size) {
                                    json += when {
                                        item == 0 -> "\"" + (it.fieldId).toString() + "\":[\"" + (it.selectedIds[item]) + "\""
                                        item <= it.selectedIds.size - 1 -> ",\"" + (it.selectedIds[item]) + "\""
                                        else -> "]"
                                    }
                                }
                            } else {
                                for (item in 0..it.selectedIds.size) {
                                    json += when {
                                        item == 0 -> ",\"" + (it.fieldId).toString() + "\":[\"" + (it.selectedIds[item]) + "\""
                                        item <= it.selectedIds.size - 1 -> ",\"" + (it.selectedIds[item]) + "\""
                                        else -> "]"
                                    }
                                }
                            }
                        }
                    }
                    is MultilineTextField -> {
                        val value = it.value
                        if (value.isNotEmpty()) {
                            if (it.type == "number") {
                                if (json.isEmpty()) json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":" + (value).toDouble()
                                else json += ",\"" + (it.fieldId).toString() + "\":" + (value).toDouble()
                            } else {
                                var textToReplace = value
                                if (textToReplace.contains("\r")) textToReplace = textToReplace.replace("\r", "")
                                if (textToReplace.contains("\n")) textToReplace = textToReplace.replace("\n", "\\n")
                                if (json.isEmpty()) json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":\"" + (textToReplace) + "\""
                                else json += ",\"" + (it.fieldId).toString() + "\":\"" + (textToReplace) + "\""
                            }

                        }
                    }
                    is SingleSelectField -> {
                        val selectedID = it.selectedID
                        if (selectedID.isNotEmpty()) {
                            if (it.fieldTypeItem == "nFeed") {
                                if (json.isEmpty())
                                    json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":[\"" + (selectedID) + "\"]"
                                else json += ",\"" + (it.fieldId).toString() + "\":[\"" + (selectedID) + "\"]"
                            } else {
                                if (it.fieldId == "priority") {
                                    if (json.isEmpty()) json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":{\"name\":\"" + (it.value) + "\"}"
                                    else json += ",\"" + (it.fieldId).toString() + "\":{\"name\":\"" + (it.value) + "\"}"
                                } else {
                                    if (it.fieldType == "organisationpicker"){
                                        if (json.isEmpty()) json += "{\"requestFieldValues\":{" + if (it.selectedID != "0"){ "\"" + (it.fieldId).toString() + "\":[" + (it.selectedID) + "]"
                                        } else {"\"" + (it.fieldId).toString() + "\":[]"}
                                        else json += if (it.selectedID != "0"){",\"" + (it.fieldId).toString() + "\":[" + (it.selectedID) + "]"
                                        } else {",\"" + (it.fieldId).toString() + "\":[]"}
                                    }  else {
                                        if (json.isEmpty()) json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":{\"id\":\"" + (selectedID) + "\"}"
                                        else json += ",\"" + (it.fieldId).toString() + "\":{\"id\":\"" + (selectedID) + "\"}"
                                    }
                                }
                            }
                        }
                    }
                    is DateTimeField -> {
                        if (it.selectedDate != null) {
                            if (it.dateTime != "datetime") {
                                val pattern: String
                                val simpleDateFormat: SimpleDateFormat
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    pattern = "yyyy-MM-dd"
                                    simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
                                } else {
                                    pattern = "yy-MM-dd"
                                    simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
                                }
                                simpleDateFormat.timeZone = TimeZone.getDefault()
                                if (json.isEmpty()) json = "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":\"" + simpleDateFormat.format(it.selectedDate!!) + "\""
                                else json += ",\"" + (it.fieldId).toString() + "\":\"" + simpleDateFormat.format(it.selectedDate!!) + "\""
                            } else {
                                val pattern: String
                                val simpleDateFormat: SimpleDateFormat
                                pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ"
                                simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
                                simpleDateFormat.timeZone = TimeZone.getDefault()
                                if (json.isEmpty()) json = "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":\"" + simpleDateFormat.format(it.selectedDate!!) + "\""
                                else json += ",\"" + (it.fieldId).toString() + "\":\"" + simpleDateFormat.format(it.selectedDate!!) + "\""
                            }
                        }
                    }
                    is SingleUserPickerField -> {
                        val selectedID = it.selectedID
                        if (selectedID.isNotEmpty()) {
                            if (it.isReporter) {
                                raiseOnBehalf += ",\"raiseOnBehalfOf\":" + "\"" + (selectedID) + "\""
                            } else {
                                if (!it.isInsight) {
                                    if (json.isEmpty()) json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":{ \"name\":\"" + (selectedID) + "\"}"
                                    else json += ",\"" + (it.fieldId).toString() + "\":{ \"name\":\"" + (selectedID) + "\"}"
                                } else {
                                    if (json.isEmpty()) json += "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":" + "[{\"id\":\"" + (selectedID) + "\"}]"
                                    else json += ",\"" + (it.fieldId).toString() + "\":[{\"id\":\"" + (selectedID) + "\"}]"
                                }
                            }
                        }
                    }
                    is MultiUserPickerField -> {
                        if (!it.isInsight) {
                            if (it.selectedID.isNotEmpty()) {
                                if (json.isEmpty()) {
                                    json += "{\"requestFieldValues\":{"
                                    for (item in 0..it.selectedID.size) {
                                        json += when {
                                            item == 0 -> "\"" + (it.fieldId).toString() + "\":[{ \"name\":\"" + (it.selectedID[item]) + "\"}"
                                            item <= it.selectedID.size - 1 -> ",{ \"name\":\"" + (it.selectedID[item]) + "\"}"
                                            else -> "]"
                                        }
                                    }
                                } else {
                                    for (item in 0..it.selectedID.size) {
                                        json += when {
                                            item == 0 -> ",\"" + (it.fieldId).toString() + "\":[{ \"name\":\"" + (it.selectedID[item]) + "\"}"
                                            item <= it.selectedID.size - 1 -> ",{ \"name\":\"" + (it.selectedID[item]) + "\"}"
                                            else -> "]"
                                        }
                                    }
                                }
                            }
                        } else {
                            if (it.selectedID.isNotEmpty()) {
                                if (json.isEmpty()) {
                                    json += "{\"requestFieldValues\":{"
                                    for (item in 0..it.selectedID.size) {
                                        json += when {
                                            item == 0 -> "\"" + (it.fieldId).toString() + "\":[{ \"id\":\"" + (it.selectedID[item]) + "\"}"
                                            item <= it.selectedID.size - 1 -> ",{ \"id\":\"" + (it.selectedID[item]) + "\"}"
                                            else -> "]"
                                        }
                                    }
                                } else {
                                    for (item in 0..it.selectedID.size) {
                                        json += when {
                                            item == 0 -> ",\"" + (it.fieldId).toString() + "\":[{ \"id\":\"" + (it.selectedID[item]) + "\"}"
                                            item <= it.selectedID.size - 1 -> ",{ \"id\":\"" + (it.selectedID[item]) + "\"}"
                                            else -> "]"
                                        }
                                    }
                                }
                            }
                        }
                    }
                    is LabelField -> {
                        if (it.selectedID.isNotEmpty()) {
                            if (json.isEmpty()) {
                                json += "{\"requestFieldValues\":{"
                                for (item in 0..it.selectedID.size) {
                                    json += when {
                                        item == 0 -> "\"" + (it.fieldId).toString() + "\":[\"" + (it.selectedID[item]) + "\""
                                        item <= it.selectedID.size - 1 -> ",\"" + (it.selectedID[item]) + "\""
                                        else -> "]"
                                    }
                                }
                            } else {
                                for (item in 0..it.selectedID.size) {
                                    json += when {
                                        item == 0 -> ",\"" + (it.fieldId).toString() + "\":[\"" + (it.selectedID[item]) + "\""
                                        item <= it.selectedID.size - 1 -> ",\"" + (it.selectedID[item]) + "\""
                                        else -> "]"
                                    }
                                }
                            }
                        }
                    }
                    is MultiSelectField -> {
                        val selectedIDs = it.selectedIDs
                        if (selectedIDs.isNotEmpty()) {
                            if (it.fieldType == "nFeed") {
                                if (json.isEmpty()) {
                                    json += "{\"requestFieldValues\":{"
                                    for (item in 0..selectedIDs.size) {
                                        json += when {
                                            item == 0 -> "\"" + (it.fieldId).toString() + "\":[\"" + (selectedIDs[item]) + "\""
                                            item <= selectedIDs.size - 1 -> ",\"" + (selectedIDs[item]) + "\""
                                            else -> "]"
                                        }
                                    }
                                } else {
                                    for (item in 0..selectedIDs.size) {
                                        json += when {
                                            item == 0 -> ",\"" + (it.fieldId).toString() + "\":[\"" + (selectedIDs[item]) + "\""
                                            item <= selectedIDs.size - 1 -> ",\"" + (selectedIDs[item]) + "\""
                                            else -> "]"
                                        }
                                    }
                                }
                            } else {
                                if (json.isEmpty()) {
                                    json += "{\"requestFieldValues\":{"
                                    for (item in 0..selectedIDs.size) {
                                        json += when {
                                            item == 0 -> "\"" + (it.fieldId).toString() + "\":[{ \"id\":\"" + (selectedIDs[item]) + "\"}"
                                            item <= selectedIDs.size - 1 -> ",{ \"id\":\"" + (selectedIDs[item]) + "\"}"
                                            else -> "]"
                                        }
                                    }
                                } else {
                                    for (item in 0..selectedIDs.size) {
                                        json += when {
                                            item == 0 -> ",\"" + (it.fieldId).toString() + "\":[{ \"id\":\"" + (selectedIDs[item]) + "\"}"
                                            item <= selectedIDs.size - 1 -> ",{ \"id\":\"" + (selectedIDs[item]) + "\"}"
                                            else -> "]"
                                        }
                                    }
                                }
                            }

                        }
                    }
                    is CascadingSelectField -> {
                        val mainValue = it.mainValue
                        val childValue = it.childValue
                        if (mainValue.isNotEmpty() && childValue.isNotEmpty()) {
                            if (json.isEmpty()) json = "{\"requestFieldValues\":{" + "\"" + (it.fieldId!!).toString() + "\":{ \"id\":\"" + (it.mainSelectedID) + "\",\"child\": { \"id\" :\"" + (it.childSelectedID) + "\"}}"
                            else json += ",\"" + (it.fieldId!!).toString() + "\":{ \"id\":\"" + (it.mainSelectedID) + "\",\"child\": { \"id\" :\"" + (it.childSelectedID) + "\"}}"
                        } else if (mainValue.isNotEmpty() && childValue.isEmpty()) {
                            if (json.isEmpty()) json = "{\"requestFieldValues\":{" + "\"" + (it.fieldId!!).toString() + "\":{ \"id\":\"" + (it.mainSelectedID) + "\"}"
                            else json += ",\"" + (it.fieldId!!).toString() + "\":{ \"id\":\"" + (it.mainSelectedID) + "\"}"
                        }
                    }
                    is CheckBoxesField -> {
                        val selectedID = it.selectedID
                        if (selectedID.isNotEmpty()) {
                            if (json.isEmpty()) {
                                json += "{\"requestFieldValues\":{"
                                for (item in 0..it.selectedID.size) {
                                    json += when {
                                        item == 0 -> "\"" + (it.fieldId).toString() + "\":[{ \"id\":\"" + (it.selectedID[item].toInt()) + "\"}"
                                        item <= it.selectedID.size - 1 -> ",{ \"id\":\"" + (it.selectedID[item].toInt()) + "\"}"
                                        else -> "]"
                                    }
                                }
                            } else {
                                for (item in 0..it.selectedID.size) {
                                    json += when {
                                        item == 0 -> ",\"" + (it.fieldId).toString() + "\":[{ \"id\":\"" + (it.selectedID[item].toInt()) + "\"}"
                                        item <= it.selectedID.size - 1 -> ",{ \"id\":\"" + (it.selectedID[item].toInt()) + "\"}"
                                        else -> "]"
                                    }
                                }
                            }
                        }
                    }
                    is RadioSelectField -> {
                        val selectedID = it.selectedID
                        if (selectedID != 0) {
                            if (json.isEmpty()) json = "{\"requestFieldValues\":{" + "\"" + (it.fieldId).toString() + "\":{\"id\":\"" + (it.selectedID) + "\"}"
                            else json += ",\"" + (it.fieldId).toString() + "\":{\"id\":\"" + (it.selectedID) + "\"}"
                        }
                    }
                }
            }
            if (json.isEmpty()) json += "{\"requestFieldValues\":{"
            if (attachmentDataTempIds != null && attachmentDataTempIds.isNotEmpty()) {
                for (attachmentItem in 0..attachmentDataTempIds.size) {
                    json += when {
                        attachmentItem == 0 -> ",\"attachment\":[\"" + (attachmentDataTempIds[attachmentItem]) + "\""
                        attachmentItem <= attachmentDataTempIds.size - 1 -> ",\"" + (attachmentDataTempIds[attachmentItem]) + "\""
                        else -> "]"
                    }
                }
            }
            return json + "}," + "\"serviceDeskId\":" + serviceDeskID + "," + "\"requestTypeId\":" + requestTypeID + raiseOnBehalf + "}"
        }
    }
}

package Utils

import Fields.BundleGroupFields
import Fields.CascadingSelectField
import Fields.CheckBoxesField
import Fields.DateTimeField
import Fields.LabelField
import Fields.MultiLevelSelectFields
import Fields.MultiSelectField
import Fields.MultiUserPickerField
import Fields.MultilineTextField
import Fields.RadioSelectField
import Fields.ReadOnlyTextField
import Fields.SingleSelectField
import Fields.SingleUserPickerField
import android.os.Build
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass

/**
 * Holds only a companion object, so its builders are called without an instance.
 */
class UtilsClass {

    companion object {

        // Builds the form post data; cloud dynamic forms, nFeed values and bundled fields are
        // collected as JSON strings and appended as "requestProperties" entries.
        fun constructWebData(fieldsArray: ArrayList<Any>?, atlToken: String, projectId: Int, globalUser: GlobalVariableClass?,
                             requestTypeId: Int): ArrayList<Pair<String, Any>> {

            // The three fixed entries always come first, even when no field has a value.
            var webRequestDataArray: ArrayList<Pair<String, Any>> = ArrayList()
            webRequestDataArray.add(Pair("atl_token", atlToken))
            webRequestDataArray.add(Pair("projectId", projectId))
            // The same project id is sent under both "projectId" and "pid".
            webRequestDataArray.add(Pair("pid", projectId))

            var bundleFieldArray = ArrayList<Pair<String, String>>()

            // Holds comma-joined field objects for the dynamic-fields property. The wrapper is
            // added only after the loop, so this string must never contain its own opening or
            // closing.
            var requestProperties = ""
            // Holds an opening prefix followed by comma-joined item objects, with the closing
            // suffix appended after the loop. Everything sits inside a JSON string value, so inner
            // quotes are written as \" in the payload.
            var requestPropertiesJiraCloud = ""
            // Holds the concatenated aPICallData of every bundle group. A non-empty value here
            // also guarantees that bundleFieldArray has at least one element.
            var bundleFields = ""

            // A null list skips every field, but the cloud checks below still run.
            if (fieldsArray != null) {
                for (fields in fieldsArray) {
                    when (fields) {
                        is ReadOnlyTextField -> {
                            var values = fields.selectedIds
                            if (values.size != 0) {
                                // In cloud mode each selected value becomes its own
                                // connectPropertyValues item. The same itemId can therefore appear
                                // several times, once per value.
                                if (globalUser!!.isCloud) {
                                    for (i in values.indices) {
                                        // Only the first cloud item writes the outer object key,
                                        // the property-string opening and the array opening. Every
                                        // later item adds just ",{...}", and the shared closing
                                        // "]}]}" is appended once after the loop.
                                        if (requestPropertiesJiraCloud.isEmpty()) {
                                            // The value is embedded two string levels deep. Its
                                            // quotes are escaped and newlines become spaces so the
                                            // nested string stays one valid line; for example, a"b
                                            // on two lines becomes a\"b with a space where the
                                            // line break was. Field name and id are inserted
                                            // without this treatment.
                                            requestPropertiesJiraCloud += "{\"com.elements.connect.jira.cloud.issue.property\":\"{\\\"schemaVersion\\\":\\\"1.0\\\",\\\"connectPropertyValues\\\":[{\\\"itemId\\\":\\\"" + fields.fieldId + "\\\"" +
                                                    ",\\\"name\\\":\\\"" + fields.fieldName + "\\\",\\\"mirrorFieldId\\\":\\\"" + fields.fieldMirror + "\\\",\\\"values\\\":[\\\"" + (values[i] as String).replace("\"", "\\\"").replace("\n", " ") + "\\\"" +
                                                    "]}"
                                        } else {
                                            requestPropertiesJiraCloud += ",{\\\"itemId\\\":\\\"" + fields.fieldId + "\\\"" +
                                                    ",\\\"name\\\":\\\"" + fields.fieldName + "\\\",\\\"mirrorFieldId\\\":\\\"" + fields.fieldMirror + "\\\",\\\"values\\\":[\\\"" + (values[i] as String).replace("\"", "\\\"").replace("\n", " ") + "\\\"" +
                                                    "]}"
                                        }
                                    }

                                } else {
                                    for (i in values.indices) {
                                        // Non-cloud mode sends each value as a separate pair under
                                        // the same field id.
                                        webRequestDataArray.add(Pair(fields.fieldId, values[i]))
                                    }
                                }
                            }
                        }
                        is MultilineTextField -> {
                            if (fields.value.length > 0) {
                                // For dynamic forms the kind is chosen in a fixed order. Any value
                                // containing "http" is sent as url, even if it is a textarea or a
                                // number. Otherwise "textarea" is checked before type "number",
                                // and everything else is textfield.
                                if (fields.fieldType == "cloudDynamicForms") {
                                    if (fields.value.indexOf("http") != -1) {
                                        if (requestProperties.isEmpty()) {
                                            // A dynamic-form value is inserted as-is. Every
                                            // fieldKind branch below builds the same
                                            // key/label/value shape and differs only in the kind
                                            // and in how the value is rendered.
                                            requestProperties += "{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.value + "\\\",\\\"fieldKind\\\":\\\"url\\\"" +
                                                    "}"
                                        } else {
                                            requestProperties += ",{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.value + "\\\",\\\"fieldKind\\\":\\\"url\\\"" +
                                                    "}"
                                        }
                                    } else if (fields.dynamicFieldName == "textarea") {
                                        if (requestProperties.isEmpty()) {
                                            requestProperties += "{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.value + "\\\",\\\"fieldKind\\\":\\\"textarea\\\"" +
                                                    "}"
                                        } else {
                                            requestProperties += ",{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.value + "\\\",\\\"fieldKind\\\":\\\"textarea\\\"" +
                                                    "}"
                                        }
                                    } else {
                                        if (fields.type == "number") {
                                            if (requestProperties.isEmpty()) {
                                                requestProperties += "{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.value + "\\\",\\\"fieldKind\\\":\\\"float\\\"" +
                                                        "}"
                                            } else {
                                                requestProperties += ",{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.value + "\\\",\\\"fieldKind\\\":\\\"float\\\"" +
                                                        "}"
                                            }
                                        } else {
                                            if (requestProperties.isEmpty()) {
                                                requestProperties += "{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.value + "\\\",\\\"fieldKind\\\":\\\"textfield\\\"" +
                                                        "}"
                                            } else {
                                                requestProperties += ",{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.value + "\\\",\\\"fieldKind\\\":\\\"textfield\\\"" +
                                                        "}"
                                            }
                                        }
                                    }
                                } else {
                                    // Empty text is never sent, so a field cleared by the user
                                    // produces no pair at all.
                                    webRequestDataArray.add(Pair(fields.fieldId, fields.value))
                                }
                            }
                        }
                        is SingleSelectField -> {
                            if (fields.selectedID.length > 0) {
                                // A selection only goes into a property in cloud mode. Outside
                                // cloud it is always a plain pair, whatever its fieldType.
                                if (globalUser!!.isCloud) {
                                    if (fields.fieldType == "cloudDynamicForms") {
                                        // The priority field is recognised by its id, not by its
                                        // fieldType. Its kind is "priority", while every other
                                        // dynamic select is "select".
                                        if (fields.fieldId == "priority") {
                                            if (requestProperties.isEmpty()) {
                                                // Dynamic forms send the visible selectedValue, but
                                                // nFeed items and plain pairs send selectedID.
                                                requestProperties += "{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.selectedValue + "\\\",\\\"fieldKind\\\":\\\"priority\\\"" +
                                                        "}"
                                            } else {
                                                requestProperties += ",{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.selectedValue + "\\\",\\\"fieldKind\\\":\\\"priority\\\"" +
                                                        "}"
                                            }
                                        } else {
                                            if (requestProperties.isEmpty()) {
                                                requestProperties += "{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.selectedValue + "\\\",\\\"fieldKind\\\":\\\"select\\\"" +
                                                        "}"
                                            } else {
                                                requestProperties += ",{\\\"key\\\":\\\"" + fields.fieldId + "\\\",\\\"label\\\":\\\"" + fields.floatingLabelText + "\\\",\\\"value\\\":\\\"" + fields.selectedValue + "\\\",\\\"fieldKind\\\":\\\"select\\\"" +
                                                        "}"
                                            }
                                        }
                                    } else if (fields.fieldType == "nFeed") {
                                        // nFeed selections share the same connect-property string
                                        // as read-only text items, so their order in fieldsArray
                                        // decides which one writes the opening prefix.
                                        if (requestPropertiesJiraCloud.isEmpty()) {
                                            requestPropertiesJiraCloud += "{\"com.elements.connect.jira.cloud.issue.property\":\"{\\\"schemaVersion\\\":\\\"1.0\\\",\\\"connectPropertyValues\\\":[{\\\"itemId\\\":\\\"" + fields.fieldId + "\\\"" +
                                                    ",\\\"name\\\":\\\"" + fields.fieldName + "\\\",\\\"mirrorFieldId\\\":\\\"" + fields.fieldMirror + "\\\",\\\"values\\\":[\\\"" + fields.selectedID + "\\\"" +
                                                    "]}"
                                        } else {
                                            requestPropertiesJiraCloud += ",{\\\"itemId\\\":\\\"" + fields.fieldId + "\\\"" +
                                                    ",\\\"name\\\":\\\"" + fields.fieldName + "\\\",\\\"mirrorFieldId\\\":\\\"" + fields.fieldMirror + "\\\",\\\"values\\\":[\\\"" + fields.selectedID + "\\\"" +
                                                    "]}"
                                        }
                                    } else {
                                        webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedID))
                                    }
                                } else {
                                    webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedID))
                                }
                            }
                        }
                        is MultiLevelSelectFields -> {
                            // selectedId may be a String or a list. Any other type is skipped
                            // silently.
                            if (fields.selectedId is String) {
                                if (fields.selectedId.length > 0) {
                                    webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedId))
                                }
                            } else if (fields.selectedId is ArrayList<*>) {
                                if (fields.selectedId.isNotEmpty()) {
                                    for (i in fields.selectedId.indices) {
                                        webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedId[i]))
                                    }
                                }
                            }
                        }
                        is DateTimeField -> {
                            // A field with no selected date is skipped entirely.
                            if (fields.selectedDate != null) {
                                if (fields.dateTime == "datetime") {
                                    // A "datetime" field with an empty dateTimeFormat sends
                                    // nothing, even in dynamic-form mode, which does not use that
                                    // format.
                                    if (fields.dateTimeFormat!!.isNotEmpty()) {
                                        if (fields.fieldType == "cloudDynamicForms") {
                                            var dateFormat: SimpleDateFormat
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                // Both API branches use the same pattern. "ZZ"
                                                // renders the device offset without a colon, for
                                                // example 2024-03-05T14:07:09.000+0100.
                                                dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.getDefault())
                                            } else {
                                                dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.getDefault())
                                            }
                                            dateFormat.timeZone = TimeZone.getDefault()
                                            if (requestProperties.isEmpty()) {
                                                requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${dateFormat.format(fields.selectedDate!!)}\\\",\\\"fieldKind\\\":\\\"datetime\\\"" +
                                                        "}"
                                            } else {
                                                requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${dateFormat.format(fields.selectedDate!!)}\\\",\\\"fieldKind\\\":\\\"datetime\\\"" +
                                                        "}"
                                            }
                                        } else {
                                            var template: STRFTime
                                            if ((fields.userLanguage != null) && fields.userLanguage!!.isNotEmpty()) {
                                                // userLanguage must contain an underscore: "en_US"
                                                // gives Locale("en","US"), while a value without "_"
                                                // throws when index 1 is read.
                                                template = STRFTime(fields.dateTimeFormat!!, Locale(fields.userLanguage!!.split("_")[0], fields.userLanguage!!.split("_")[1]))
                                            } else {
                                                template = STRFTime(fields.dateTimeFormat!!, Locale.getDefault())
                                            }
                                            template.setTimeZone(TimeZone.getDefault())
                                            // Lower-casing uses Locale.ROOT so the result does not
                                            // depend on the device language; for example "PM"
                                            // becomes "pm" and "Mar" becomes "mar".
                                            webRequestDataArray.add(Pair(fields.fieldId!!, template.format(fields.selectedDate!!).toLowerCase(Locale.ROOT)))
                                        }
                                    }
                                } else {
                                    // The user's format is only used when both language and
                                    // dateFormat are non-empty. dateFormat!! throws if it is null
                                    // while a language is set.
                                    if ((fields.userLanguage != null) && fields.userLanguage!!.isNotEmpty() && fields.dateFormat!!.isNotEmpty()) {
                                        // This template is built even on the dynamic-form path,
                                        // where only the ISO-style formatter below is used.
                                        var template: STRFTime = STRFTime(fields.dateFormat!!, Locale(fields.userLanguage!!.split("_")[0], fields.userLanguage!!.split("_")[1]))
                                        template.setTimeZone(TimeZone.getDefault())
                                        if (fields.fieldType == "cloudDynamicForms") {
                                            var dateFormat: SimpleDateFormat
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                            } else {
                                                // Before API N the year is written with two digits;
                                                // for example, 5 March 2024 becomes "24-03-05"
                                                // instead of "2024-03-05".
                                                dateFormat = SimpleDateFormat("yy-MM-dd", Locale.getDefault())
                                            }
                                            dateFormat.timeZone = TimeZone.getDefault()
                                            if (requestProperties.isEmpty()) {
                                                requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${dateFormat.format(fields.selectedDate!!)}\\\",\\\"fieldKind\\\":\\\"datepicker\\\"" +
                                                        "}"
                                            } else {
                                                requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${dateFormat.format(fields.selectedDate!!)}\\\",\\\"fieldKind\\\":\\\"datepicker\\\"" +
                                                        "}"
                                            }
                                        } else {
                                            webRequestDataArray.add(Pair(fields.fieldId!!, template.format(fields.selectedDate!!).toLowerCase(Locale.ROOT)))
                                        }
                                    } else {
                                        // This is the fallback when the language or format is
                                        // missing. It sends the fixed year-month-day text rather
                                        // than the user's own format.
                                        var dateFormat: SimpleDateFormat
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                        } else {
                                            dateFormat = SimpleDateFormat("yy-MM-dd", Locale.getDefault())
                                        }
                                        dateFormat.timeZone = TimeZone.getDefault()
                                        if (fields.fieldType == "cloudDynamicForms") {
                                            if (requestProperties.isEmpty()) {
                                                requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${dateFormat.format(fields.selectedDate!!)}\\\",\\\"fieldKind\\\":\\\"datepicker\\\"" +
                                                        "}"
                                            } else {
                                                requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${dateFormat.format(fields.selectedDate!!)}\\\",\\\"fieldKind\\\":\\\"datepicker\\\"" +
                                                        "}"
                                            }
                                        } else {
                                            webRequestDataArray.add(Pair(fields.fieldId!!, dateFormat.format(fields.selectedDate!!).toLowerCase(Locale.ROOT)))
                                        }
                                    }
                                }
                            }
                        }
                        is SingleUserPickerField -> {
                            if (fields.selectedID.length > 0) {
                                if (fields.fieldType == "cloudDynamicForms") {
                                    if (requestProperties.isEmpty()) {
                                        requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${fields.selectedID}\\\",\\\"fieldKind\\\":\\\"userpicker\\\"" +
                                                "}"
                                    } else {
                                        requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${fields.selectedID}\\\",\\\"fieldKind\\\":\\\"userpicker\\\"" +
                                                "}"
                                    }
                                } else {
                                    webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedID))
                                }
                            }
                        }
                        is MultiUserPickerField -> {
                            if (fields.selectedID.size != 0) {
                                if (fields.fieldType == "cloudDynamicForms") {
                                    // The ids are joined into the inside of a JSON array. Two ids
                                    // a and b give \"a\", \"b\", which is then wrapped in [ ].
                                    var items = ""
                                    for (i in fields.selectedID.indices) {
                                        if (items.isEmpty()) {
                                            items += "\\\"${fields.selectedID[i]}\\\""
                                        } else {
                                            items += ", \\\"${fields.selectedID[i]}\\\""
                                        }
                                    }

                                    if (requestProperties.isEmpty()) {
                                        requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"multiuserpicker\\\"" +
                                                "}"
                                    } else {
                                        requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"multiuserpicker\\\"" +
                                                "}"
                                    }
                                } else {
                                    for (i in fields.selectedID.indices) {
                                        webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedID[i]))
                                    }
                                }
                            }
                        }
                        is LabelField -> {
                            // Labels follow the same shape as the multi user picker and differ
                            // only in fieldKind.
                            if (fields.selectedID.size != 0) {
                                if (fields.fieldType == "cloudDynamicForms") {
                                    var items = ""
                                    for (i in fields.selectedID.indices) {
                                        if (items.isEmpty()) {
                                            items += "\\\"${fields.selectedID[i]}\\\""
                                        } else {
                                            items += ", \\\"${fields.selectedID[i]}\\\""
                                        }
                                    }

                                    if (requestProperties.isEmpty()) {
                                        requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"labels\\\"" +
                                                "}"
                                    } else {
                                        requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"labels\\\"" +
                                                "}"
                                    }
                                } else {
                                    for (i in fields.selectedID.indices) {
                                        webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedID[i]))
                                    }
                                }
                            }
                        }
                        is MultiSelectField -> {
                            // Emptiness is checked on selectedIDs, but the dynamic-form branch
                            // iterates selectedValues, which must be non-null there or the !!
                            // throws.
                            if (fields.selectedIDs.size != 0) {
                                if (fields.fieldType == "cloudDynamicForms") {
                                    var items = ""
                                    for (i in fields.selectedValues!!.indices) {
                                        if (items.isEmpty()) {
                                            items += "\\\"${fields.selectedValues!![i]}\\\""
                                        } else {
                                            items += ", \\\"${fields.selectedValues!![i]}\\\""
                                        }
                                    }

                                    if (requestProperties.isEmpty()) {
                                        requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"multiselect\\\"" +
                                                "}"
                                    } else {
                                        requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"multiselect\\\"" +
                                                "}"
                                    }
                                } else {
                                    for (i in fields.selectedIDs.indices) {
                                        webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedIDs[i]))
                                    }
                                }
                            }
                        }
                        is CascadingSelectField -> {
                            // Both dynamic-form and plain cascading selects need a non-empty
                            // mainValue. Dynamic forms also require a child value and otherwise
                            // send nothing.
                            if (fields.fieldType == "cloudDynamicForms") {
                                if (fields.mainValue.length > 0 && fields.childValue.length > 0) {
                                    if (requestProperties.isEmpty()) {
                                        // The value is a nested object holding the parent value
                                        // and a "child" object with the child value.
                                        requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":{\\\"value\\\":\\\"${fields.mainValue}\\\",\\\"child\\\":{\\\"value\\\":\\\"${fields.childValue}\\\"}},\\\"fieldKind\\\":\\\"cascadingselect\\\"" +
                                                "}"
                                    } else {
                                        requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":{\\\"value\\\":\\\"${fields.mainValue}\\\",\\\"child\\\":{\\\"value\\\":\\\"${fields.childValue}\\\"}},\\\"fieldKind\\\":\\\"cascadingselect\\\"" +
                                                "}"
                                    }
                                }
                            } else {
                                if (fields.mainValue.length > 0 && fields.childValue.length > 0) {
                                    // The child selection travels under the field id with the ":1"
                                    // suffix; for example, "customfield_1" and "customfield_1:1".
                                    webRequestDataArray.add(Pair(fields.fieldId!!, fields.mainSelectedID))
                                    webRequestDataArray.add(Pair("${fields.fieldId}:1", fields.childSelectedID))
                                } else if (fields.mainValue.length > 0 && fields.childValue.isEmpty()) {
                                    webRequestDataArray.add(Pair(fields.fieldId!!, fields.mainSelectedID))
                                }
                            }
                        }
                        is CheckBoxesField -> {
                            if (fields.selectedID.size != 0) {
                                // Dynamic forms send the visible selectedValues, while plain posts
                                // send selectedID.
                                if (fields.fieldType == "cloudDynamicForms") {
                                    var items = ""
                                    for (i in fields.selectedValues.indices) {
                                        if (items.isEmpty()) {
                                            items += "\\\"${fields.selectedValues[i]}\\\""
                                        } else {
                                            items += ", \\\"${fields.selectedValues[i]}\\\""
                                        }
                                    }

                                    // A checkbox group named "components" is sent with the
                                    // components kind; any other name is multicheckboxes.
                                    if (fields.dynamicFieldName == "components") {
                                        if (requestProperties.isEmpty()) {
                                            requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"components\\\"" +
                                                    "}"
                                        } else {
                                            requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"components\\\"" +
                                                    "}"
                                        }
                                    } else {
                                        if (requestProperties.isEmpty()) {
                                            requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"multicheckboxes\\\"" +
                                                    "}"
                                        } else {
                                            requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":[${items}],\\\"fieldKind\\\":\\\"multicheckboxes\\\"" +
                                                    "}"
                                        }
                                    }
                                } else {
                                    for (i in fields.selectedID.indices) {
                                        webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedID[i]))
                                    }
                                }
                            }
                        }
                        is RadioSelectField -> {
                            if (fields.fieldType == "cloudDynamicForms") {
                                // A selectedID of 0 is treated as no choice, and nothing is sent
                                // for it.
                                if (fields.selectedID != 0) {
                                    if (requestProperties.isEmpty()) {
                                        requestProperties += "{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${fields.selectedValue}\\\",\\\"fieldKind\\\":\\\"radiobuttons\\\"" +
                                                "}"
                                    } else {
                                        requestProperties += ",{\\\"key\\\":\\\"${fields.fieldId}\\\",\\\"label\\\":\\\"${fields.floatingLabelText}\\\",\\\"value\\\":\\\"${fields.selectedValue}\\\",\\\"fieldKind\\\":\\\"radiobuttons\\\"" +
                                                "}"
                                    }
                                }
                            } else {
                                if (fields.selectedID != 0) {
                                    webRequestDataArray.add(Pair(fields.fieldId!!, fields.selectedID))
                                }
                            }
                        }
                        is BundleGroupFields -> {
                            // Bundle groups are added regardless of cloud mode, but they are only
                            // emitted in cloud mode, below.
                            bundleFields += fields.aPICallData

                            // Insertion order matters: the first bundle group added becomes
                            // firstBundledField.
                            bundleFieldArray.add(Pair(fields.bundleFieldId, fields.fieldDataForAPICall))
                        }
                    }
                }
            }

            // Throws if globalUser is null. That also lets the later checks use globalUser without
            // !!.
            if (globalUser!!.isCloud) {
                if (requestPropertiesJiraCloud.length > 0) {
                    // When an item value holds an HTML table, the text of its class attribute is
                    // escaped once more so its quotes survive the extra string level.
                    if (requestPropertiesJiraCloud.indexOf("<table class=") != -1) {
                        // group(1) is the shortest text between an escaped quote followed by
                        // "<table class=" and the next ">".
                        val pattern = Pattern.compile("\\\"<table class=(.*?)>")
                        val matcher = pattern.matcher(requestPropertiesJiraCloud)
                        // The match result is not checked before group(1) is read, so this relies
                        // on the pattern matching once the substring is found.
                        matcher.find()

                        val colorId = matcher.group(1)
                        // Every occurrence of that captured text in the whole string is replaced,
                        // not just the one inside the table tag.
                        val requestPropertiesJSON = requestPropertiesJiraCloud.replace(colorId!!, colorId!!.replace("\"", "\\\\\""))
                        // The suffix closes the item array, the property string and the outer
                        // object. It also adds an existence-flag property set to "true".
                        webRequestDataArray.add(Pair("requestProperties", requestPropertiesJSON + "]}]}\",\"com.elements.connect.jira.cloud.items-values.exist\":\"{\\\"value\\\":\\\"true\\\"}\"}"))
                    } else {
                        webRequestDataArray.add(Pair("requestProperties", requestPropertiesJiraCloud + "]}]}\",\"com.elements.connect.jira.cloud.items-values.exist\":\"{\\\"value\\\":\\\"true\\\"}\"}"))
                    }
                }
            }

            if (globalUser.isCloud && requestProperties.length > 0) {
                // The collected field objects go into a "fields" array together with the request
                // type id, all encoded as one nested string value.
                webRequestDataArray.add(Pair("requestProperties", "{\"com.intenso.jira.plugins.jsd-extender__requestTypeDynamicFields\":\"{\\\"hasDynamicFields\\\":\\\"Issue has dynamic fields property\\\",\\\"fields\\\":[" + requestProperties + "]}" +
                        ",\\\"requestTypeId\\\":" + requestTypeId + "}\"}"))
            }

            if (globalUser.isCloud && bundleFields.length > 0) {
                // bundleFields already starts the outer object. It is followed by the
                // bundled-fields property, whose locale is always en_US.
                webRequestDataArray.add(Pair("requestProperties", bundleFields + ",\"com.deviniti.extension.bundledfields\":\"{\\\"firstBundledField\\\":{" +
                        "\\\"id\\\":\\\"${bundleFieldArray[0].first}\\\"," +
                        "\\\"value\\\":{" + bundleFieldArray[0].second + "}}," +
                        "\\\"allFilledBundledFieldsIds\\\":[${getAllBundleFieldId(bundleFieldArray)}]," +
                        "\\\"locale\\\":\\\"en_US\\\"}\"}"))
            }

            return webRequestDataArray
        }
        /**
         * Joins all bundle field ids as escaped quoted strings for a JSON array; for example, ids
         * x and y give \"x\",\"y\". An empty list gives an empty string.
         */
        private fun getAllBundleFieldId(bundleFieldsArray: ArrayList<Pair<String, String>>): String {
            var bundleAllFieldId = ""

            for (i in bundleFieldsArray.indices) {
                if (bundleAllFieldId.isEmpty()) {
                    bundleAllFieldId += "\\\"${bundleFieldsArray[i].first}\\\""
                } else {
                    bundleAllFieldId += ",\\\"${bundleFieldsArray[i].first}\\\""
                }
            }

            return bundleAllFieldId
        }
    }
}

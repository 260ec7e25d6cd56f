package Utils

import Fields.AttachmentsField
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

import Models.AttachmentsModel
import android.os.Build

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

class ScreenFields {

    /**
     * Evaluates one visibility condition against a field by dispatching on the field's runtime
     * type. Any type not listed falls to the else branch and yields false. For every listed type,
     * conditionItem must be non-null, because each branch applies !! to it.
     */
    private fun checkFieldFunctions(conditionItem: JSONObject?, relatedField: Any): Boolean {


        // Expected values of the condition, either from an array of objects or a single value
        val expectedValueItems = ArrayList<String>()

        val expectedValue = conditionItem?.optJSONArray("expectedValue")

        if (expectedValue != null && expectedValue.length() > 0) {

            for (element in 0 until expectedValue.length()) {

                // Each array element must be a JSON object. A missing "value" adds an empty string
                // rather than skipping the element, so the list size always matches the array
                // length.
                expectedValueItems.add(expectedValue.getJSONObject(element).optString("value", ""))

            }

        } else {

            // When the item has both "expectedValue" and "value", expectedValue is read as a JSON
            // object and its "value" taken. If it is not an object, optJSONObject returns null and
            // the !! throws.
            if (conditionItem != null && conditionItem.has("expectedValue") && conditionItem.has("value")) {

                expectedValueItems.add(conditionItem.optJSONObject("expectedValue")?.optString("value", "")!!)

            } else if (conditionItem != null && conditionItem.has("expectedValue")) {

                // Fallback where expectedValue is a plain string. For select-like fields this
                // string is later parsed as JSON object text.
                expectedValueItems.add(conditionItem.optString("expectedValue"))
            }
        }


        return when (relatedField) {
            is MultilineTextField -> {

                // A multiline field typed "number" is compared numerically. Every other type is
                // compared as text.
                return if( relatedField.type == "number"){

                    checkFunctionForTextFieldsNumber(relatedField.value, conditionItem!!.optString("checkFunction"), expectedValueItems)
                }else{

                    checkFunctionForTextFields(relatedField.value, conditionItem!!.optString("checkFunction"), expectedValueItems,"text")
                }
            }


            is SingleSelectField -> {

                checkFunctionForTextFields(relatedField. selectedID, conditionItem!!.optString("checkFunction"), expectedValueItems, "select")

            }


            is DateTimeField -> {


                // Only the exact type "datetime" compares down to the minute. Any other value
                // compares by calendar day.
                return   if( relatedField.dateTime == "datetime"){

                    checkFunctionForDateTimeFields(relatedField.selectedDate, conditionItem!!.optString("checkFunction"), expectedValueItems)

                }else{

                    checkFunctionForDateFields(relatedField.selectedDate, conditionItem!!.optString("checkFunction"), expectedValueItems)

                }

             }


            is SingleUserPickerField -> {

                checkFunctionForTextFields(relatedField.selectedID, conditionItem!!.optString("checkFunction"), expectedValueItems, "select")

            }

            is MultiUserPickerField -> {

                checkFunctionForMultiSelectFields(relatedField.selectedID, conditionItem!!.optString("checkFunction"), relatedField.fieldVisibility, expectedValueItems)
            }

            is LabelField -> {

                checkFunctionForMultiSelectFields(relatedField.selectedID, conditionItem!!.optString("checkFunction"), relatedField.fieldVisibility, expectedValueItems)
            }

            is MultiSelectField -> {

                // Unlike the other multi-select callers, this one also passes the field's
                // available values.
                checkFunctionForMultiSelectFields(relatedField.selectedIDs, conditionItem!!.optString("checkFunction"), relatedField.fieldVisibility, expectedValueItems, relatedField.fieldValues)
            }

            is CascadingSelectField -> {

                checkFunctionForCascadeSelectFieldFields(relatedField.mainSelectedID, relatedField.childSelectedID, conditionItem!!.optString("checkFunction"), expectedValueItems)
            }

            is CheckBoxesField -> {

                checkFunctionForCheckBoxFieldFields(relatedField.selectedID, conditionItem!!.optString("checkFunction"), expectedValueItems, relatedField.allItems!!)
            }


            is RadioSelectField -> {

                // The id is stringified so the text comparison can match it against the expected
                // "value" string.
                checkFunctionForTextFields(relatedField.selectedID.toString(), conditionItem!!.optString("checkFunction"), expectedValueItems, fieldType = "select")

            }

            is AttachmentsField -> {

                checkFunctionForAttachmentsFields(relatedField.images, conditionItem!!.optString("checkFunction"))
            }

            else -> {
                false
            }
        }

    }


    /**
     * Only "notEmpty" records a result. Any other check function leaves the list empty, and the
     * outcome is whatever conditionsResults returns for no results.
     */
    private fun checkFunctionForAttachmentsFields(images: ArrayList<AttachmentsModel>, checkFunction: String): Boolean {

        val acceptedConditions = ArrayList<Pair<String, Boolean>>()

        when (checkFunction) {
            "notEmpty" -> {
                acceptedConditions.add(checkFunction to images.isNotEmpty())
            }
            else -> {

            }
        }

        return conditionsResults(acceptedConditions)
    }

    private fun checkFunctionForDateFields(fieldValue: Date?, checkFunction: String, expectedValueItems: ArrayList<String>): Boolean {

        val acceptedConditions = ArrayList<Pair<String, Boolean>>()
        val simpleDateFormat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        } else {

            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        }

        // Both the field value and the expected value are formatted and parsed with this pattern
        // in the default zone. A value at 15:30 therefore becomes midnight of its day, and all
        // comparisons below are by calendar day.
        simpleDateFormat.timeZone = TimeZone.getDefault()

        // With no expected value, the field is compared against the current moment instead.
        var date = Date()

        if (expectedValueItems.isNotEmpty()) {

            // The expected string must be in yyyy-MM-dd form. Otherwise parse throws a
            // ParseException.
            date = simpleDateFormat.parse(expectedValueItems[0])
        }

        val selectedDate = if (fieldValue != null) {

            simpleDateFormat.format(fieldValue)

        } else ""

        when (checkFunction) {

            "isDateEarlierThan" -> {

                if (selectedDate.isNotEmpty()) {

                    // Round-tripping through the formatter drops the time of day, so equal days
                    // compare equal in "isEqual".
                    val selectedDate = simpleDateFormat.parse(selectedDate)!!

                    if (selectedDate.before(date)) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }
                } else {

                    acceptedConditions.add(checkFunction to false)
                }

            }
            "isDateLaterThan" -> {

                if (selectedDate.isNotEmpty()) {

                    val selectedDate = simpleDateFormat.parse(selectedDate)!!

                    if (selectedDate.after(date)) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }
                } else {

                    acceptedConditions.add(checkFunction to false)
                }


            }
            "isEqual" -> {
                if (selectedDate.isNotEmpty()) {
                    val selectedDate = simpleDateFormat.parse(selectedDate)!!
                    if (selectedDate == date) {
                        acceptedConditions.add(checkFunction to true)
                    } else {
                        acceptedConditions.add(checkFunction to false)
                    }
                } else {
                    acceptedConditions.add(checkFunction to false)
                }
            }
            "notEmpty" -> {

                // Emptiness is judged on the raw value, not on the formatted string.
                acceptedConditions.add(checkFunction to (fieldValue != null))
            }
        }

        return conditionsResults(acceptedConditions)

    }


    private fun checkFunctionForDateTimeFields(fieldValue: Date?, checkFunction: String, expectedValueItems: ArrayList<String>

    ): Boolean {


        // The first expected item must be JSON object text. Its "dateTime" string drives both the
        // pattern choice and the comparison target.
        val timeFormat = if (expectedValueItems.isNotEmpty()) JSONObject(expectedValueItems[0] ).optString("dateTime","") else ""

        val acceptedConditions = ArrayList<Pair<String, Boolean>>()

        // A "/" in the expected string selects the day/month-name/year pattern. Anything else
        // selects the year-month-day pattern.
        val simpleDateTimeFormat =

            if ( timeFormat.indexOf("/")!=-1) {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // MMM parses month abbreviations in the device's default locale, so the expected
                // text must use that locale's names.
                SimpleDateFormat("dd/MMM/yy'T'hh:mm", Locale.getDefault())
            } else {

                SimpleDateFormat("dd/MMM/yy'T'hh:mm", Locale.getDefault())
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                SimpleDateFormat("yyyy-MM-dd'T'hh:mm", Locale.getDefault())
            } else {

                SimpleDateFormat("yyyy-MM-dd'T'hh:mm", Locale.getDefault())
            }
        }

        simpleDateTimeFormat.timeZone = TimeZone.getDefault()

        var date = Date()

        if (expectedValueItems.isNotEmpty()) {

            // Parsing an empty "dateTime" throws, so a non-empty expected list needs that key.
            date = simpleDateTimeFormat.parse(timeFormat)
        }

        val selectedDate = if (fieldValue != null) {

            // Formatting then parsing drops seconds and milliseconds, so comparisons are to the
            // minute.
            simpleDateTimeFormat.format(fieldValue)

        } else ""

        when (checkFunction) {

            "isDateTimeEarlierThan" -> {


                if (selectedDate.isNotEmpty()) {

                    val selectedDateTime = simpleDateTimeFormat.parse(selectedDate)!!

                    if (selectedDateTime.before(date)) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)

                    }

                } else {

                    acceptedConditions.add(checkFunction to false)


                }
            }
            "isDateTimeLaterThan" -> {

                if (selectedDate.isNotEmpty()) {

                    val selectedDateTime = simpleDateTimeFormat.parse(selectedDate)!!

                    if (selectedDateTime.after(date)) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)

                    }

                } else {

                    acceptedConditions.add(checkFunction to false)
                }
            }

            "isEqual" -> {

                if (selectedDate.isNotEmpty()) {

                    val selectedDateTime = simpleDateTimeFormat.parse(selectedDate)!!

                    if (selectedDateTime == date) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)

                    }

                } else {

                    acceptedConditions.add(checkFunction to false)
                }
            }


            "notEmpty" -> {
                // check if the field is not empty

                acceptedConditions.add(checkFunction to   (  fieldValue !=null))
            }
        }

        return   conditionsResults(acceptedConditions)

    }

    /**
     * Compares the parent and child selection ids of a cascading field. Id 0 counts as no parent
     * selection for "notEmpty".
     */
    private fun checkFunctionForCascadeSelectFieldFields(mainFieldId: Int, childFieldId: Int,
                                                         checkFunction: String,
                                                         expectedValueItems: ArrayList<String>): Boolean {


        val acceptedConditions = ArrayList<Pair<String, Boolean>>()
        val expectedValueItem = if (expectedValueItems.isNotEmpty()) {
            // JSONObject throws a JSONException when the first expected item is not object text.
            JSONObject(expectedValueItems[0])

        } else {
            null
        }
        when (checkFunction) {

            "isEqualCascadingParent" -> {

                if (expectedValueItem!=null && expectedValueItem.has("value")) {

                    // toInt throws a NumberFormatException when "value" is not an integer string.
                    if (mainFieldId == expectedValueItem.optString("value", "").toInt()) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }

                } else {

                    if (mainFieldId == expectedValueItems[0].toInt()) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }
                }
            }

            "isEqualCascadingChild" -> {

                if ( expectedValueItem!=null && expectedValueItem.has("value")) {

                    if (childFieldId == expectedValueItem.optString("value", "").toInt()) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }

                } else {

                    if (childFieldId == expectedValueItems[0].toInt()) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }
                }
            }
            "notEmpty" -> {
                // check if the field is not empty
                acceptedConditions.add(checkFunction to (mainFieldId != 0))
            }
        }

        return conditionsResults(acceptedConditions)
    }

    /**
     * "isEqual" compares the strings as given, so "05" does not equal "5". The greater and less
     * checks parse both sides with toInt, which throws on non-integers or values beyond Int range.
     * An empty field is never greater or less than anything. Every check except "notEmpty"
     * requires at least one expected value.
     */
    private fun checkFunctionForTextFieldsNumber(fieldValue: String, checkFunction: String, expectedValueItems: ArrayList<String>): Boolean {

        val acceptedConditions = ArrayList<Pair<String, Boolean>>()

        when (checkFunction) {

            "isEqual" -> {
                if (fieldValue == expectedValueItems[0]) { acceptedConditions.add(checkFunction to true)} else { acceptedConditions.add(checkFunction to false)  }
            }
            "isGreaterThan" -> {

                if (fieldValue.isNotEmpty()) { if (fieldValue.toInt() > expectedValueItems[0].toInt()) {

                         acceptedConditions.add(checkFunction to true)

                    } else { acceptedConditions.add(checkFunction to false) } } else {   acceptedConditions.add(checkFunction to false)
                }

            }

            "isLessThan" -> { if (fieldValue.isNotEmpty()) { if (fieldValue.toInt() < expectedValueItems[0].toInt()) {

                            acceptedConditions.add(checkFunction to true)

                        } else { acceptedConditions.add(checkFunction to false) } } else { acceptedConditions.add(checkFunction to false)
                } }

            "notEmpty" -> { acceptedConditions.add(checkFunction to (fieldValue.isNotEmpty())) }

        }
        return conditionsResults(acceptedConditions)
    }


    /**
     * For the "select" type, the first expected item must be JSON object text, whose "value" is
     * compared. Other types compare directly against the raw first expected string.
     */
    private fun checkFunctionForTextFields(fieldValue: String, checkFunction: String, expectedValueItems: ArrayList<String>, fieldType: String = ""): Boolean {

        val acceptedConditions = ArrayList<Pair<String, Boolean>>()
        when (checkFunction) {

            "isEqual" -> {

                val jsonObjectCheckBoxValues =  if (fieldType == "select" ) {
                                                  JSONObject(expectedValueItems[0])

                                                } else {

                                                 null
                                                }

                if ( jsonObjectCheckBoxValues!= null && jsonObjectCheckBoxValues.has("value")) {

                    if (fieldValue == jsonObjectCheckBoxValues.optString("value", "")) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }

                } else {

                    if (fieldValue == expectedValueItems[0]) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }
                }
            }
            "notEmpty" -> {
                // check if the field is not empty

                acceptedConditions.add(checkFunction to (! (fieldValue.isEmpty()||fieldValue=="0")) )
            }
        }

        return conditionsResults(acceptedConditions)

    }


}

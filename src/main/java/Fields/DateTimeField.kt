/*
 * Builds one inflated form row that lets the user pick a date, or a date and then a time, and
 * shows the result as formatted text. Taps on the row call the caller's onClick and then open the
 * picker dialogs. A pick goes through setValue, which stores the Date, updates the layout, reruns
 * checkFieldValidations and passes the text and Date to onSetValue. The clear icon and resetField
 * take the same path with an empty value. The two error lists are refilled on each validation and
 * read by the form through the getters.
 */
package Fields

import Models.DynamicFieldsValidationsModel

import Utils.STRFTime
import Utils.UtilsClass

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.infosysta.mobile.mfjsdp.autohall.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The JvmName annotations rename the property getters so they do not clash on the JVM with the
 * explicit getX functions of the same names below, such as getDateTime. dateTime acts as a mode
 * switch: only the exact text "datetime" adds the time picker.
 */
class DateTimeField(
    private var context: Context?,
    private var rootView: RelativeLayout?,
    private var labelText: String?,
    @get:JvmName("dateTimeValue") var dateTime: String?,
    private val fieldID: String?,
    @get:JvmName("dateFormatValue") val dateFormat: String? = "",
    @get:JvmName("dateTimeFormatValue") val dateTimeFormat: String? = "",
    @get:JvmName("userLanguageValue") val userLanguage: String? = "",
    private val onClick: () -> Unit = { },
    var required: Boolean? = false,
    private var description: String? = "",
    endIcon: Int = R.drawable.date_icon,
    private var onSetValue: (value: String, date: Date?) -> Unit = { _: String, _: Date? -> },
    private val validators: ArrayList<DynamicFieldsValidationsModel> = arrayListOf(),
    @get:JvmName("fieldTypeValue") val fieldType: String = "") {

    // Inflated with no parent; the caller attaches it through getField. It is created before init
    // runs, because property initializers above init run first.
    private var dateSelectFieldView: View? = LayoutInflater.from(context).inflate(R.layout.datetime_select_field, null)
    // Holds the picked moment, while the text shown in the row may be any string given to
    // setValue. Validation looks only at this value.
    @get:JvmName("selectedDateValue") var selectedDate: Date? = null
    // Starts at the creation time and is overwritten by each pick, so the pickers reopen on the
    // last chosen date and time.
    private var now: Calendar? = Calendar.getInstance()
    // Nothing in this class changes it, so the clear icon is always shown and hidden along with
    // the value.
    private var isClearEnabled = true
    // Holds only the checks that failed, as pairs of validation name and message; each message
    // ends with a newline.
    private val errorMessage = arrayListOf<Pair<String, String>>()
    // Lists every configured rule as "name-message", whether it passed or not, for the error
    // dialog.
    private val allErrorsForThisField = arrayListOf<String>()

    init {
        // setFloatingLabel reads required with !!, so passing null for required makes construction
        // throw.
        setFloatingLabel(labelText!!)
        setRightIcon(endIcon)

        // This handler clears the value the same way resetField does. It then reruns validation,
        // so the error message matches the empty value.
        dateSelectFieldView!!.findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateValueLabel).setText("")
            selectedDate = null
            dateSelectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_valueContainer).visibility = View.GONE
            if (isClearEnabled) dateSelectFieldView!!.findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
            dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateLabel).textSize = 16f
            checkFieldValidations()
            onSetValue("", null)
        }
        // All four tap targets do the same thing: the caller's onClick runs first, then the picker
        // opens.
        dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateLabel).setOnClickListener {
            onClick()
            onClickListener()
        }
        dateSelectFieldView!!.findViewById<ImageView>(R.id.iv_rightImage).setOnClickListener {
            onClick()
            onClickListener()
        }
        dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateValueLabel).setOnClickListener {
            onClick()
            onClickListener()
        }
        dateSelectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_dateSelectFieldView).setOnClickListener {
            onClick()
            onClickListener()
        }

        // description is read with !!, so it must not be null. An empty description hides the tip
        // icon, and any other text is rendered as HTML in a tooltip.
        if (description!!.isNotEmpty()) {
            dateSelectFieldView!!.findViewById<ImageView>(R.id.iv_tipImage).setOnClickListener {
                val themituanswer =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(description!!, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        Html.fromHtml(description!!) as Spanned
                    }
                UtilsClass.showToolTip(context!!, themituanswer, it, rootView!!)
            }
        } else {
            dateSelectFieldView!!.findViewById<ImageView>(R.id.iv_tipImage).visibility = View.GONE
        }

        // Tapping the error text opens a dialog with both lists, the failed checks and all rules.
        dateSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).setOnClickListener {
            UtilsClass.showDynamicErrorDialog(context!!, errorMessage, allErrorsForThisField)
        }

    }

    // After this, methods that use dateSelectFieldView or context with !! will throw, such as
    // getField, setValue and resetField. hideField, showField and getFieldVisibility use safe
    // calls, so they do nothing or return null. fieldID and validators are kept.
    fun clearValues() {
        dateSelectFieldView = null
        selectedDate = null
        now = null
        context = null
        rootView = null
        labelText = null
        description = null
        required = null
        dateTime = null
    }

    // Returns the live list, not a copy, so its contents change on the next validation.
    fun getDynamicFormsErrors(): ArrayList<Pair<String, String>> {
        return errorMessage
    }

    fun getDynamicFormsErrorsMessages(): ArrayList<String> {
        return allErrorsForThisField
    }

    // Only the names "required", "isBeforeForDate" and "isAfterForDate" are acted on; any other
    // name is skipped. Both lists are cleared first, so each run reflects only the current value.
    private fun checkFieldValidations() {
        errorMessage.clear()
        allErrorsForThisField.clear()
        for (index in 0 until validators.size) {
            val fieldValidationName = validators[index].getValidationName()
            val fieldValidationValue = validators[index].getValidationDetails()
            if (fieldValidationName == "required") {
                allErrorsForThisField.add("$fieldValidationName-${context?.getString(R.string.isRequiredMessage)}")
                // A row whose text was set with a null Date still fails here, because only
                // selectedDate is checked.
                if (selectedDate == null) errorMessage.add(Pair(fieldValidationName,"${context?.getString(R.string.isRequiredMessage)}\n"))
            }
            if (fieldValidationName == "isBeforeForDate") {
                allErrorsForThisField.add("$fieldValidationName-${context?.getString(R.string.isAfterForDate,fieldValidationValue)}")
                if (selectedDate != null) {
                    // The limit is parsed as midnight of that day in the default time zone. A pick
                    // later on that same day already counts as after it. A limit not in yyyy-MM-dd
                    // form makes parse throw.
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    if (selectedDate!!.after(sdf.parse(fieldValidationValue!!))) errorMessage.add(Pair(fieldValidationName, "${context?.getString(R.string.isAfterForDate,fieldValidationValue)}\n"))
                }
            }
            if (fieldValidationName == "isAfterForDate") {
                allErrorsForThisField.add("$fieldValidationName-${context?.getString(R.string.isBeforeForDate,fieldValidationValue)}")
                if (selectedDate != null) {
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    if (selectedDate!!.before(sdf.parse(fieldValidationValue!!))) errorMessage.add(Pair(fieldValidationName, "${context?.getString(R.string.isBeforeForDate,fieldValidationValue)}\n"))
                }
            }

        }

        // The list is never null, so this only tests whether any check failed.
        if (!errorMessage.isNullOrEmpty()) {
            dateSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).text =
                UtilsClass.getDynamicCloudErrorMessage(context!!, errorMessage)
            dateSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).visibility =
                View.VISIBLE
        } else {
            dateSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).visibility =
                View.GONE
        }

    }

    fun getFieldType(): String {
        return fieldType
    }

    fun getField(): View {
        return dateSelectFieldView!!
    }

    fun setFloatingLabel(text: String) {
        // With required true, a label "Start" becomes "Start *".
        if (required!!)
            dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateLabel).text = "${text} *"
        else
            dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateLabel).text = "${text}"
    }

    // Removes every asterisk but keeps the space before it, so "Start *" reads back as "Start ".
    fun getFloatingLabelText(): String = dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateLabel).text!!.toString().replace("*","")

    // Appends to the label as it stands now. Passing false rewrites the same text, so an asterisk
    // that is already there stays.
    fun setRequired(isRequired: Boolean) {
        if (isRequired) {
            dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateLabel).text =
                "${dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateLabel).text} *"
        } else {
            dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateLabel).text =
                "${dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateLabel).text}"
        }
    }

    // Returns null once clearValues has run.
    fun getFieldVisibility(): Int? = dateSelectFieldView?.findViewById<ConstraintLayout>(R.id.cl_dateSelectFieldView)?.visibility

    fun setRightIcon(resID: Int) {
        dateSelectFieldView!!.findViewById<ImageView>(R.id.iv_rightImage).setImageResource(resID)
    }

    fun getFieldId(): String? = fieldID

    // Returns the formatted display text, not a machine-readable date, and an empty string after a
    // reset.
    fun getValue(): String {
        return dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateValueLabel).text.toString()
    }

    // Callers may pass any text. Only a non-null Date sets selectedDate and moves now.
    fun setValue(newValue: String,selectedId: Date? = null) {
        dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateValueLabel).text = newValue
        selectedDate = selectedId
        // When selectedId is null, now keeps its previous time and only the text is shown.
        if (selectedDate != null) now!!.time = selectedDate!!
        dateSelectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_valueContainer).visibility = View.VISIBLE
        if (isClearEnabled) dateSelectFieldView!!.findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
        // The label shrinks from 16 to 13 while a value is shown, and resetField sets it back to
        // 16.
        dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateLabel).textSize = 13f
        // Validation runs from setValue, and also when the value is reset or cleared.
        checkFieldValidations()
        onSetValue(newValue, selectedId)
    }

    fun getSelectedDate(): Date? {
        return selectedDate
    }

    fun getUserLanguage(): String? {
        return userLanguage
    }

    fun getDateTimeFormat(): String? {
        return dateTimeFormat
    }

    fun getDateFormat(): String? {
        return dateFormat
    }

    fun getDateTime(): String? {
        return dateTime
    }

    fun resetField() {
        dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateValueLabel).text = ""
        selectedDate = null
        dateSelectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_valueContainer).visibility =
            View.GONE
        if (isClearEnabled) dateSelectFieldView!!.findViewById<ImageView>(R.id.iv_clear).visibility =
            View.GONE
        dateSelectFieldView!!.findViewById<TextView>(R.id.tv_dateLabel).textSize = 16f
        checkFieldValidations()
        // Listeners receive ("", null), the same pair the clear icon sends.
        onSetValue("", null)
    }

    // Chooses one of four paths: either the locale-aware STRFTime format from the constructor or
    // fixed SimpleDateFormat patterns, each with date only or date and time.
    private fun onClickListener() {

        // The locale format path splits userLanguage on "_", as in "en_US". A value with no
        // underscore uses the language alone with an empty region.
        if (userLanguage != null && dateTimeFormat != null && userLanguage.isNotEmpty() && dateTimeFormat.isNotEmpty()) {
            // Any other value, null included, shows the date picker alone.
            if (dateTime == "datetime") {

                // The picker's month is zero-based, like Calendar's, so it is passed to now.set
                // unchanged.
                DatePickerDialog(context!!, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->

                    TimePickerDialog(context, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->

                        val sdf = STRFTime(dateTimeFormat!!, Locale(userLanguage!!.split("_")[0], userLanguage.split("_").getOrElse(1) { "" }))
                        sdf.timeZone = TimeZone.getDefault()
                        // Seconds and milliseconds are not reset, so they carry over from the
                        // previous value of now.
                        now!!.set(year, month, dayOfMonth, hourOfDay, minute)
                        val date = sdf.format(now!!.time)
                        setValue(date,now!!.time)

                    }, now!!.get(Calendar.HOUR_OF_DAY), now!!.get(Calendar.MINUTE), true).show()

                }, now!!.get(Calendar.YEAR), now!!.get(Calendar.MONTH), now!!.get(Calendar.DAY_OF_MONTH)).show()

            } else {
                DatePickerDialog(context!!, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->

                    val sdf = STRFTime(dateFormat!!, Locale(userLanguage!!.split("_")[0], userLanguage.split("_").getOrElse(1) { "" }))
                    sdf.timeZone = TimeZone.getDefault()
                    // Only the date fields change, so the hour and minute come from the creation
                    // time or from the last datetime pick.
                    now!!.set(year, month, dayOfMonth)
                    val date = sdf.format(now!!.time)

                    setValue(date,now!!.time)

                }, now!!.get(Calendar.YEAR), now!!.get(Calendar.MONTH), now!!.get(Calendar.DAY_OF_MONTH)).show()

            }
        } else {
            if (dateTime == "datetime") {
                DatePickerDialog(context!!, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->

                    TimePickerDialog(context, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                        val sdfr = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ",Locale.getDefault())
                        sdfr.timeZone = TimeZone.getDefault()
                        // The 12-hour pattern shows a pick of 14:05 as "2:05 PM", even though the
                        // picker itself is in 24-hour mode.
                        val sdf = SimpleDateFormat("dd/MMM/yy h:mm a",Locale.getDefault())
                        sdf.timeZone = TimeZone.getDefault()
                        now!!.set(year, month, dayOfMonth, hourOfDay, minute)
                        val date = sdf.format((now!!.time))
                        setValue(date,now!!.time)
                    }, now!!.get(Calendar.HOUR_OF_DAY), now!!.get(Calendar.MINUTE), true).show()

                }, now!!.get(Calendar.YEAR), now!!.get(Calendar.MONTH), now!!.get(Calendar.DAY_OF_MONTH)).show()
            } else {
                DatePickerDialog(context!!, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->

                    val sdf = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    } else {
                        SimpleDateFormat("yy-MM-dd", Locale.getDefault())
                    }
                    sdf.timeZone = TimeZone.getDefault()
                    now!!.set(year, month, dayOfMonth)
                    val date = sdf.format(now!!.time)

                    setValue(date,now!!.time)

                }, now!!.get(Calendar.YEAR), now!!.get(Calendar.MONTH), now!!.get(Calendar.DAY_OF_MONTH)).show()
            }
        }
    }


    // Uses safe calls, so it does nothing once clearValues has run.
    fun hideField() {
        dateSelectFieldView?.findViewById<ConstraintLayout>(R.id.cl_dateSelectFieldView)?.visibility = View.GONE
    }

    fun showField() {
        dateSelectFieldView?.findViewById<ConstraintLayout>(R.id.cl_dateSelectFieldView)?.visibility = View.VISIBLE
    }

    // Returns the raw constructor label without the asterisk, unlike getFloatingLabelText. It is
    // null after clearValues.
    fun getFieldName(): String? {
        return labelText
    }

    // Replaces the callback rather than adding to it, so only the last one registered is called.
    // Calling it with no argument installs a no-op.
    fun onValueChange(onSetValue: (value: String, date: Date?) -> Unit = { _: String, _: Date? -> }) {
        this.onSetValue = onSetValue
    }

    // Property-style reads of the getters above, as the form builders (ScreenFields, UtilsClass,
    // CreateScreenFragment) use them.
    @get:JvmName("dynamicFormsErrorsValue") val dynamicFormsErrors get() = getDynamicFormsErrors()
    @get:JvmName("dynamicFormsErrorsMessagesValue") val dynamicFormsErrorsMessages get() = getDynamicFormsErrorsMessages()
    @get:JvmName("fieldValue") val field get() = getField()
    @get:JvmName("fieldIdValue") val fieldId get() = getFieldId()
    @get:JvmName("fieldNameValue") val fieldName get() = getFieldName()
    @get:JvmName("floatingLabelTextValue") val floatingLabelText get() = getFloatingLabelText()
    @get:JvmName("valueValue") val value get() = getValue()
}

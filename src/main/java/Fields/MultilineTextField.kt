/*
 * Builds one labelled text input for a dynamically generated form from an inflated layout, and
 * keeps the state needed to read, fill, clear, show, hide and validate it. The constructor
 * inflates the view and sets the hint, the tooltip icon and the input mode. It also wires a
 * watcher that toggles a clear icon and calls the onSetValue callback on every edit. Callers add
 * the view returned by getField to their own layout, then may call checkFieldValidations to attach
 * a second, debounced watcher that rebuilds the two error lists and the error text, which opens a
 * dialog from those same lists when tapped. After clearValues drops the view, methods that use
 * "!!" on it throw, while hideField and showField do nothing and getFieldVisibility returns null.
 */
package Fields

import CustomComponent.CustomEditText

import Models.DynamicFieldsValidationsModel

import Utils.DrawableClickListener
import Utils.UtilsClass

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.textfield.TextInputLayout
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Not a View itself: it owns an inflated view and hands it out through getField, so the object and
 * the view it built have separate lifetimes.
 */
class MultilineTextField {
    private var textFieldView: View? = null
    private lateinit var context: Activity
    private var labelText:String?= null
    /**
     * The setter is renamed on the JVM so it does not clash with the setRequired(Boolean) method
     * below; assigning this property only changes the flag read by setFloatingLabel and leaves the
     * current hint as it is.
     */
    @set:JvmName("setRequiredValue") var required:Boolean = false
    private lateinit var fieldID: String
    private var onSetValue: () -> Unit={}
    /**
     * The getter is renamed because the default getFieldType() would clash with the explicit
     * getFieldType() declared below.
     */
    @get:JvmName("fieldTypeValue") var fieldType:String = ""
    /**
     * Renamed because the default getter would clash with getFieldName(), which returns the label
     * text rather than this value; this value is read through getDynamicFieldName.
     */
    @get:JvmName("fieldNameValue") var fieldName:String = ""
    /**
     * Failed checks from the latest validation pass, each as the validator name paired with its
     * message plus a trailing newline; cleared and refilled on every pass and handed out by
     * reference through getDynamicFormsErrors and to the error dialog.
     */
    private var errorMessage: ArrayList<Pair<String,String>> = arrayListOf()
    /**
     * One "name-message" entry for every recognised validator in the latest pass, whether it
     * passed or failed; validator names not handled in checkFieldValidations add nothing here.
     */
    private var allErrorsForThisField: ArrayList<String> = arrayListOf()
    /**
     * Input mode chosen at construction; only "singleLine" and "number" change the editor, and any
     * other value keeps the layout's default.
     */
    var type: String =""
        private set
    /**
     * The default empty description hides the tooltip icon; onSetValue fires on every text change,
     * including those caused by setValue and resetField.
     */
    constructor(context:Activity,rootView: RelativeLayout,labelText: String?,required: Boolean=false,fieldID:String,description:String?="",type:String="",onSetValue: () -> Unit={},fieldType:String="",fieldName:String="") {
        this.context=context
        this.labelText=labelText
        this.required=required
        this.fieldID=fieldID
        this.onSetValue=onSetValue
        this.fieldType=fieldType
        this.fieldName=fieldName
        this.type=type

        // Inflated without a parent, so the view is not attached anywhere until the caller adds
        // what getField returns.
        textFieldView = LayoutInflater.from(context).inflate(R.layout.multi_line_text_field, null)
        // A null label leaves the layout's own hint in place, and setRequired and
        // getFloatingLabelText then work from that hint.
        if(labelText!=null)
            setFloatingLabel(labelText)

        // A non-empty description makes the tip icon open a tooltip, while an empty one hides the
        // icon entirely.
        if (description!!.length > 0) {
            textFieldView!!.findViewById<ImageView>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.iv_tipImage)
                .setOnClickListener { itemView ->
                    val description = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The HTML is parsed only when the icon is tapped. It uses the legacy mode
                        // flag on API 24 and above and the single-argument form on older releases,
                        // and the parsed local value shadows the description string.
                        Html.fromHtml(
                            description,
                            Html.FROM_HTML_MODE_LEGACY
                        )
                    } else {
                        Html.fromHtml(description)
                    }
                    // The tooltip is anchored to the tapped icon and shown over rootView, the
                    // container passed to the constructor.
                    UtilsClass.showToolTip(context, description, itemView, rootView)
                }
        } else {
            textFieldView!!.findViewById<ImageView>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.iv_tipImage)
                .setVisibility(View.GONE)
        }
        // "number" allows digits and a decimal point, so text such as "5.5" can be typed even
        // though the Int-based checks in checkFieldValidations treat it as not a number.
        if(type=="singleLine") {
            textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox)
                .findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText)
                .setSingleLine(true)
        }else if(type=="number"){
            textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox)
                .findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText)
                .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        }
        // Tapping the right-hand compound drawable, the clear icon set by the watcher below,
        // empties the field; taps on the other sides are ignored.
        textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox)
            .findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText)
            .setDrawableClickListener(object : DrawableClickListener {

                override fun onClick(target: DrawableClickListener.DrawablePosition) {
                    if (target == DrawableClickListener.DrawablePosition.RIGHT) {
                        resetField()
                    }
                }
            })
        // This first watcher keeps the clear icon in step with the text: non-empty text shows it
        // on the right, and empty text removes all compound drawables.
        textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox).findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.isNotEmpty()) {
                    textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox)
                        .findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.clear,
                            0
                        ) // user is typing
                } else {
                    textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox)
                        .findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                // Runs after the icon update on every change, so a callback that calls getValue
                // already sees the new text.
                this@MultilineTextField.onSetValue()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Tapping the error text shows a dialog built from the failed checks and the full rule
        // list for this field, as left by the latest validation pass.
        textFieldView!!.findViewById<TextView>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tv_textFieldErrorMessage)
            .setOnClickListener {
                UtilsClass.showDynamicErrorDialog(context,errorMessage, allErrorsForThisField)
            }

    }
    /**
     * Explicit getter kept alongside the property, whose JVM getter is renamed to fieldTypeValue.
     */
    fun getFieldType(): String {
        return fieldType
    }
    fun hideField() {
        textFieldView?.findViewById<ConstraintLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.cl_multiLineTextFieldMainView)
            ?.setVisibility(View.GONE)
    }

    fun showField() {
        textFieldView?.findViewById<ConstraintLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.cl_multiLineTextFieldMainView)
            ?.setVisibility(View.VISIBLE)
    }
    /**
     * Only drops this object's reference to the inflated view; the view stays in whatever layout
     * it was added to.
     */
    fun clearValues() {
        textFieldView=null
    }
    /**
     * Returns fieldName, whereas getFieldName returns the label text.
     */
    fun getDynamicFieldName() : String {
        return fieldName
    }
    /**
     * Throws once clearValues has run.
     */
    fun getField(): View {
        return textFieldView!!
    }
    /**
     * Returns null when the input layout has no attached edit text, and Unit otherwise.
     */
    fun clearFocus(): Unit? {
        return textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox).editText?.clearFocus()
    }
    fun getValue(): String {
        return textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).text.toString()
    }

    fun getFieldId(): String {
        return fieldID
    }

    /**
     * An empty string is ignored, so this cannot clear the field; resetField does that. A
     * non-empty value fires the watchers, so onSetValue runs and, if validation is attached, a
     * check is scheduled.
     */
    fun setValue(newValue: String) {
        if (newValue.length > 0)
            textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox).findViewById<CustomEditText>(
                mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText
            )
                .setText(newValue)

    }
    /**
     * Setting empty text fires the watchers, which hide the clear icon and call onSetValue.
     */
    fun resetField() {
        textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).setText("")
    }

    /**
     * Returns the label passed to the constructor, which may be null, not fieldName.
     */
    fun getFieldName(): String? {
        return labelText
    }

    fun loseFocus() {
        textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).clearFocus()
    }

    /**
     * True appends " *" to the hint currently shown, turning "Summary" into "Summary *".
     */
    fun setRequired(isRequired: Boolean) {
        if (isRequired)
            textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox).setHint(
                textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox).getHint()
                    .toString() + " *"
            )
        else
            textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox).setHint(
                textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox).getHint()
                    .toString()
            )
    }

    /**
     * Removes every "*" from the hint, so "Summary *" yields "Summary " with the space kept; a
     * null hint throws at the "!!".
     */
    fun getFloatingLabelText(): String {
        return textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox)
            .getHint()!!.toString().replace("*", "")
    }
    /**
     * Null after clearValues; otherwise a View visibility constant, such as View.GONE after
     * hideField.
     */
    fun getFieldVisibility(): Int? {
        return textFieldView?.findViewById<ConstraintLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.cl_multiLineTextFieldMainView)?.getVisibility()
    }
    /**
     * Returns the live list, so callers see its contents change on later validation passes.
     */
    fun getDynamicFormsErrors(): ArrayList<Pair<String,String>> {
        return errorMessage
    }
    fun getDynamicFormsErrorsMessages(): ArrayList<String> {
        return allErrorsForThisField
    }
    /**
     * Replaces the callback set in the constructor, so only the latest one is called.
     */
    fun onValueChange(onSetValue: () -> Unit={}) {
        this.onSetValue=onSetValue
    }

    /**
     * Attaches a debounced watcher: each edit cancels the pending check and posts a new one 1000
     * ms later on the main thread, so the rules run only after typing pauses. The validators list
     * is read when a check runs, not when this method is called.
     */
    fun checkFieldValidations(validators: ArrayList<DynamicFieldsValidationsModel>) {
        val handler = Handler(Looper.getMainLooper())
        // Time of the latest edit, shared by the runnable and the watcher. It changes only on
        // edits, so no check runs until the text first changes.
        var lastTextChangedTime = 0L

        // Runs the validations once the user has paused typing
        val runnable = Runnable {
            val currentTime = System.currentTimeMillis()
            // The runnable is posted 1000 ms after the last edit, and this guard needs more than
            // 500 ms to have passed since then. For example, an edit at 10000 runs the check at
            // about 11000, which is past 10500. The null test also stops the check once
            // clearValues has dropped the view.
            if (textFieldView != null && currentTime > lastTextChangedTime + 1000 - 500) {
                // Both lists are rebuilt from scratch on each pass, so errors from earlier text do
                // not linger.
                errorMessage.clear()
                allErrorsForThisField.clear()
                for (i in 0 until validators.size) {
                    val validationName:String = validators[i].validationName
                    val validationDetails:String? = validators[i].validationDetails
                    // Flags only completely empty text; whitespace counts as a value.
                    if (validationName == "required") {
                        allErrorsForThisField.add("$validationName-" + context.getString(R.string.isRequiredMessage))
                        if (textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).text.toString().length == 0) {
                            errorMessage.add(validationName to context.getString(R.string.isRequiredMessage) + "\n")
                        }
                    }
                    // Uses toIntOrNull, so empty text, decimals like "5.5" and values outside the
                    // Int range all fail this rule.
                    if (validationName == "integer") {
                        allErrorsForThisField.add("$validationName-" + context.getString(R.string.isNumber))
                        if(!isNumber(textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).text.toString())) {
                            errorMessage.add(validationName to context.getString(R.string.isNumber) + "\n")
                        }
                    }
                    // Compares only when both the text and validationDetails parse as Int. For
                    // example, text "5" with details "10" adds an error, while text "abc" adds
                    // none here and is left to the integer rule.
                    if (validationName == "minNumber") {
                        allErrorsForThisField.add("$validationName-" + context.getString(R.string.isMinNumber,validationDetails))
                        if(isNumber(textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).text.toString())) {
                            if(isNumber(validationDetails!!)) {
                                if(textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).text.toString().toInt() < validationDetails.toInt()) {
                                    errorMessage.add(validationName to context.getString(R.string.isMinNumber,validationDetails) + "\n")
                                }
                            }
                        }
                    }
                    // Mirrors minNumber: text "12" with details "10" adds an error, and equal
                    // values pass.
                    if (validationName == "maxNumber") {
                        allErrorsForThisField.add("$validationName-" + context.getString(R.string.isMaxNumber,validationDetails))
                        if(isNumber(textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).text.toString())) {
                            if (isNumber(validationDetails!!)) {
                                if (textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).text.toString().toInt() > validationDetails.toInt()) {
                                    errorMessage.add(validationName to context.getString(R.string.isMaxNumber,validationDetails) + "\n")
                                }
                            }
                        }
                    }
                    // The text must match the WEB_URL pattern as a whole, not just contain a URL
                    // somewhere.
                    if (validationName == "url") {
                        allErrorsForThisField.add("$validationName-" + context.getString(R.string.isUrl))
                        if(!Patterns.WEB_URL.matcher(textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).text.toString()).matches()) {
                            errorMessage.add(validationName to context.getString(R.string.isUrl) + "\n")
                        }
                    }
                    // Passes the full text to UtilsClass.isValidEmail and adds the message when
                    // that returns false.
                    if (validationName == "email") {
                        allErrorsForThisField.add("$validationName-" + context.getString(R.string.isValidEmail))
                        if (!UtilsClass.isValidEmail(textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).text.toString())) {
                            errorMessage.add(validationName to context.getString(R.string.isValidEmail) + "\n")
                        }
                    }
                    // Case-sensitive substring test: details "@" passes for "a@b" and fails for
                    // "ab".
                    if (validationName == "contains") {
                        allErrorsForThisField.add("$validationName-" + context.getString(R.string.mustContains,validationDetails))
                        if(textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).text.toString().indexOf(validationDetails!!) == -1) {
                            errorMessage.add(validationName to context.getString(R.string.mustContains,validationDetails) + "\n")
                        }
                    }
                    // Counts every character of the raw text, including spaces and newlines;
                    // details that do not parse as Int skip the check.
                    if (validationName == "minLength") {
                        allErrorsForThisField.add("$validationName-" + context.getString(R.string.minLength,validationDetails))
                        if(isNumber(validationDetails!!)) {
                            if(textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).text.toString().length < validationDetails.toInt()) {
                                errorMessage.add(validationName to context.getString(R.string.minLength,validationDetails) + "\n")
                            }
                        }
                    }
                    // For example, details "3" fails for "abcd" (length 4) and passes for "abc".
                    if (validationName == "maxLength") {
                        allErrorsForThisField.add("$validationName-" + context.getString(R.string.maxLength,validationDetails))
                        if(isNumber(validationDetails!!)) {
                            if (textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).text.toString().length > validationDetails.toInt()) {
                                errorMessage.add(validationName to context.getString(R.string.maxLength,validationDetails) + "\n")
                            }
                        }
                    }
                }
                // The error text is built from the failed checks only; with none it is hidden, so
                // a passing run removes an earlier message.
                if(errorMessage.isNotEmpty()) {
                    textFieldView!!.findViewById<TextView>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tv_textFieldErrorMessage).text= UtilsClass.getDynamicCloudErrorMessage(context,errorMessage)
                    textFieldView!!.findViewById<TextView>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tv_textFieldErrorMessage).visibility= View.VISIBLE
                }else{
                    textFieldView!!.findViewById<TextView>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tv_textFieldErrorMessage).visibility= View.GONE
                }
            }
        }

        textFieldView!!.findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Cancelling before reposting keeps at most one pending check per watcher: edits at
            // 10000 and 10400 leave a single check at about 11400.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                handler.removeCallbacks(runnable)
                lastTextChangedTime = System.currentTimeMillis()
                handler.postDelayed(runnable, 1000)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }
    /**
     * Parses as Int only, so "007" and "-3" count as numbers while "3.0" and "" do not.
     */
    private fun isNumber(str: String): Boolean {
        return str.toIntOrNull() != null
    }
    /**
     * Adds " *" after the label when required is already true, which in the constructor means the
     * value passed in.
     */
    private fun setFloatingLabel(text: String) {
        if (required)
            textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox)
                .setHint(text + " *")
        else
            textFieldView!!.findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox)
                .setHint(text)

    }

    // Property-style reads of the getters above, as the form builders (ScreenFields, UtilsClass,
    // CreateScreenFragment) use them.
    @get:JvmName("dynamicFieldNameValue") val dynamicFieldName get() = getDynamicFieldName()
    @get:JvmName("dynamicFormsErrorsValue") val dynamicFormsErrors get() = getDynamicFormsErrors()
    @get:JvmName("dynamicFormsErrorsMessagesValue") val dynamicFormsErrorsMessages get() = getDynamicFormsErrorsMessages()
    /**
     * Reads through getField, so this also throws after clearValues.
     */
    @get:JvmName("fieldValue") val field get() = getField()
    @get:JvmName("fieldIdValue") val fieldId get() = getFieldId()
    @get:JvmName("floatingLabelTextValue") val floatingLabelText get() = getFloatingLabelText()
    @get:JvmName("valueValue") val value get() = getValue()
}

/*
 * Builds a labelled group of radio buttons from parallel lists of item texts and numeric IDs,
 * inflating its view once at construction and adding one button per item. When the field is not
 * required, a "none" option is inserted at position 0 of the same items list the caller passed in,
 * so child positions and item indices match, while itemsIDs stay unshifted. A button click stores
 * the selected ID and text, calls the onValueChange callback and reruns the "required" check,
 * which shows or hides the error text. clearValues drops every reference, so the other methods
 * that dereference with !! then throw.
 */
package Fields

import Models.DynamicFieldsValidationsModel

import Utils.UtilsClass

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.infosysta.mobile.mfjsdp.autohall.R

import kotlinx.android.synthetic.main.radio_select_field.view.*

class RadioSelectField(private var context: Context?, private var rootView: RelativeLayout?, private var labelText: String?, private var items: ArrayList<String>?, private var itemsIDs: ArrayList<Int>?, var required: Boolean? = false, private var fieldID: String?, private var description: String? = "", private var onValueChange: (selectedID: Int?) -> Unit = {_: Int? -> }, private val validators: ArrayList<DynamicFieldsValidationsModel> = ArrayList(), val fieldType: String = "") {
    private var radioSelectFieldView: View? = null
    private var selectedID: Int? = null
    // The explicit JvmName keeps this property's getter from clashing on the JVM with the
    // getSelectedValue() method below.
    @get:JvmName("selectedValueValue") var selectedValue: String? = null
    // Holds a (validator name, message) pair only for checks that currently fail; the error text
    // and error dialog read it.
    private val errorMessage = ArrayList<Pair<String, String>>()
    // Holds a "name-message" entry for every configured check, whether it passes or not.
    private val allErrorsForThisField = ArrayList<String>()

    init {
        // Inflation must come first, because setFloatingLabel and setItems both write into this
        // view.
        radioSelectFieldView = LayoutInflater.from(context).inflate(R.layout.radio_select_field, null)

        // 0 and an empty string mean nothing is selected; the "none" button also maps to ID 0.
        selectedID = 0
        selectedValue = ""

        setFloatingLabel(labelText!!)
        setItems(items!!)

        radioSelectFieldView!!.iv_tipImage.setOnClickListener {
            if(this.description!!.isNotEmpty())
                // The tooltip opens only when the description is non-empty; the description is
                // parsed as HTML, with legacy mode on Android N and later.
                UtilsClass.showToolTip(this.context!!, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(this.description!!, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(this.description!!), it, this.rootView!!)
        }

        radioSelectFieldView!!.tv_textFieldErrorMessage.setOnClickListener {
            // Tapping the error text opens a dialog built from both error lists.
            UtilsClass.showDynamicErrorDialog(this.context!!, errorMessage,allErrorsForThisField)
        }
    }

    fun getFieldName() = labelText

    fun clearValues(){
        radioSelectFieldView = null
        selectedID = null
        context = null
        rootView = null
        labelText = null
        fieldID = null
        required = null
        description = null
        selectedValue = null

        items?.clear()
        items?.iterator()
        items = null

        itemsIDs?.clear()
        itemsIDs?.iterator()
        itemsIDs = null

        errorMessage.clear()
        errorMessage.iterator()

        allErrorsForThisField.clear()
        allErrorsForThisField.iterator()
    }

    fun getField(): View {
        return radioSelectFieldView!!
    }

    fun getFieldId(): String? {
        return fieldID
    }

    // shows the label, marking required fields with an asterisk
    fun setFloatingLabel(text: String) {

        // Throws if required is null, which clearValues causes.
        if (required!!)
            radioSelectFieldView!!.tv_radioSelectLabel.text = "$text *"
        else
            radioSelectFieldView!!.tv_radioSelectLabel.text = "$text "
    }

    fun getFloatingLabelText(): String {
        // Strips every asterisk, so the required marker never appears in the returned name.
        return radioSelectFieldView!!.tv_radioSelectLabel.text.toString().replace("*", "")
    }

    fun setRequired(isRequired: Boolean) {
        if (isRequired)
            // Appends to the current label text rather than rebuilding it from labelText.
            radioSelectFieldView!!.tv_radioSelectLabel.text = "${radioSelectFieldView!!.tv_radioSelectLabel.text} *"
        else
            radioSelectFieldView!!.tv_radioSelectLabel.text = "${radioSelectFieldView!!.tv_radioSelectLabel.text}"
    }

    fun getFieldVisibility(): Int? {
        if (radioSelectFieldView != null) {
            val layout = radioSelectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_radioSelectFieldView)
            // Returns null when the view or its container is missing, for example after
            // clearValues.
            return layout?.visibility
        } else
            return null
    }

    private fun setItems(itemsList: ArrayList<String>) {
        if (!required!!)
            // This inserts into the caller's list, because itemsList is the same object as items;
            // the click handler and setValues rely on that shift.
            itemsList.add(0, context!!.getString(R.string.none))

        for (index in 0 until itemsList.size) {
            val newButton = RadioButton(context)
            newButton.text = itemsList[index]

            // Tint is applied only above Lollipop; above M the overload that takes a theme
            // argument is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                    newButton.buttonTintList = context!!.resources.getColorStateList(R.color.colorPrimary, null)
                else
                    newButton.buttonTintList = context!!.resources.getColorStateList(R.color.colorPrimary)
            }

            newButton.setOnClickListener {
                val parentRadioGroup = radioSelectFieldView!!.ll_radioContainer

                // the "none" button is not part of itemsIDs, so the index is shifted when it is shown
                val selectedItemID = when {
                    (newButton.text == context!!.getString(R.string.none)) -> 0
                    // Example: with itemsIDs [7, 9] and "none" at child 0, the button at child 2
                    // gives itemsIDs[1] = 9.
                    !required!! -> itemsIDs!![parentRadioGroup.indexOfChild(newButton) - 1]
                    else -> itemsIDs!![parentRadioGroup.indexOfChild(newButton)]
                }
                selectedID = selectedItemID

                // No offset is needed here, because items already contains "none" at index 0 when
                // it is shown.
                selectedValue = when {
                    (newButton.text == context!!.getString(R.string.none)) -> "none"
                    else -> items!![parentRadioGroup.indexOfChild(newButton)]
                }
                // The callback runs before validation, so it sees the new ID while the error text
                // still reflects the previous state.
                onValueChange(selectedID!!)

                checkFieldValidations()
            }

            newButton.scaleX = 0.9F
            newButton.scaleY = 0.9F

            radioSelectFieldView!!.ll_radioContainer.addView(newButton)
        }
    }

    fun setValues(optionID: Int = 0){
        for (i in 0 until itemsIDs!!.size){
            // An optionID of 0 never matches, so setValues(0) changes nothing; unknown IDs are
            // also ignored.
            if(optionID != 0 && optionID == itemsIDs!![i]){
                if(!required!!)
                    (radioSelectFieldView!!.ll_radioContainer.getChildAt(i + 1) as RadioButton).isChecked = true
                else
                    (radioSelectFieldView!!.ll_radioContainer.getChildAt(i) as RadioButton).isChecked = true

                selectedID = optionID
                // Example: not required, itemsIDs [7, 9], optionID 9 gives i = 1, checks child 2
                // and takes items[2]. Neither onValueChange nor validation runs here.
                selectedValue = if(!required!!) items!![i + 1] else items!![i]
            }
        }
    }

    fun getSelectedID(): Int {
        return selectedID!!
    }

    fun getSelectedValue(): String {
        return selectedValue!!
    }

    fun resetField() {
        val parentRadioGroup = radioSelectFieldView!!.ll_radioContainer
        // clearCheck unchecks every button in the group; like setValues, this does not call
        // onValueChange or rerun validation.
        parentRadioGroup.clearCheck()

        selectedID = 0
        selectedValue = ""
    }

    fun hideField(){
        radioSelectFieldView?.findViewById<ConstraintLayout>(R.id.cl_radioSelectFieldView)?.visibility = View.GONE
    }

    fun showField(){
        radioSelectFieldView?.findViewById<ConstraintLayout>(R.id.cl_radioSelectFieldView)?.visibility = View.VISIBLE
    }

    fun onValueChange(onValueChange: (selectedID: Int?) -> Unit = {_: Int? -> }) {
        // Replaces the callback passed to the constructor; later clicks call only this one.
        this.onValueChange = onValueChange
    }

    fun getDynamicFormsErrors() = errorMessage

    fun getDynamicFormsErrorsMessages() = allErrorsForThisField

    private fun checkFieldValidations() {
        // Both lists are rebuilt from scratch on each check, so stale errors never accumulate.
        errorMessage.clear()
        allErrorsForThisField.clear()
        for (validator in validators) {
            val element = validator.validationName
            val validationMessage: String?

            // only the "required" validator is checked for this field
            when (element) {
                "required" -> {
                    validationMessage = context?.getString(R.string.isRequiredMessage)
                    allErrorsForThisField.add("$element-${validationMessage}")
                    // Example: if the user picks "none", the ID is 0, one pair is added and the
                    // error text becomes visible.
                    if(getSelectedID() == 0) errorMessage.add(Pair(element, "$validationMessage\n"))
                }
            }
        }

        if (errorMessage.isNotEmpty()) {
            // The visible message is formatted from the failing pairs only.
            radioSelectFieldView!!.tv_textFieldErrorMessage.text = UtilsClass.getDynamicCloudErrorMessage(context!!, errorMessage)
            radioSelectFieldView!!.tv_textFieldErrorMessage.visibility = View.VISIBLE
        } else
            radioSelectFieldView!!.tv_textFieldErrorMessage.visibility = View.GONE
    }

    // Property-style reads of the getters above, as the form builders (ScreenFields, UtilsClass,
    // CreateScreenFragment) use them.
    @get:JvmName("dynamicFormsErrorsValue") val dynamicFormsErrors get() = getDynamicFormsErrors()
    @get:JvmName("dynamicFormsErrorsMessagesValue") val dynamicFormsErrorsMessages get() = getDynamicFormsErrorsMessages()
    @get:JvmName("fieldValue") val field get() = getField()
    @get:JvmName("fieldIdValue") val fieldId get() = getFieldId()
    @get:JvmName("fieldNameValue") val fieldName get() = getFieldName()
    @get:JvmName("floatingLabelTextValue") val floatingLabelText get() = getFloatingLabelText()
}

// The non-null getter under the name the form builders read (they import it); the private
// nullable member of the same name stays as it is inside the class.
val RadioSelectField.selectedID get() = getSelectedID()

/*
 * Builds and drives a two-level dropdown form field: one inflated layout shows a main choice and,
 * below it, a child choice whose options depend on the selected main ID. Main labels and IDs are
 * parallel lists matched by index. Child labels and IDs are lists of pairs keyed by main ID in
 * each pair's first element. Tapping a label opens a single-choice MaterialDialog; a pick stores
 * the ID, writes the text through setMainValue or setChildValue, then reruns
 * checkFieldValidations, which rebuilds both error lists and the error text. Clearing sets IDs
 * back to 0, which the validators read as no selection, and clearValues ends the object's use
 * because later calls hit null-asserted views.
 */
package Fields

import Models.DynamicFieldsValidationsModel
import Utils.UtilsClass
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import mobile.infosysta.com.mobileforjiraservicedeskportal.R
import com.infosysta.mobile.mfjsdp.autohall.R as AppR

/**
 * Holds its state in mutable fields, so one instance serves one inflated view; the property
 * wrappers at the end forward to the getter and setter functions.
 */
class CascadingSelectField {

    private var context: Context? = null
    private var rootView: RelativeLayout? = null
    private var labelText: String? = null
    /**
     * Parallel to itemsIDs: the label at index i belongs to the ID at index i, which the main
     * dialog relies on when it maps a picked index to an ID.
     */
    private var items: ArrayList<String>? = null
    private var itemsIDs: ArrayList<Int>? = null
    /**
     * Each pair maps a main ID to the child labels shown for it; childItemsIDs must hold the same
     * keys with IDs in the same order.
     */
    private var childItems: ArrayList<Pair<Int, ArrayList<String>>>? = null
    private var childItemsIDs: ArrayList<Pair<Int, ArrayList<Int>>>? = null
    private var fieldID: String? = null
    /**
     * Runs before every main or child dialog opens.
     */
    private var optionalClick: () -> Unit = {}
    var required: Boolean? = false
    private var description: String? = ""
    private var validatorsList = ArrayList<DynamicFieldsValidationsModel>()
    private var cascadingSelectField: View? = null
    /**
     * Fires from setChildValue and onClearChildValues, so a main pick also triggers it, because
     * setMainValue calls setChildValue("").
     */
    private var onSetValue: () -> Unit = {}
    /**
     * Zero means nothing is chosen; the required checks compare against 0.
     */
    private var selectedMainID: Int? = 0
    private var selectedChildID: Int? = 0
    /**
     * Gates every show or hide of the two clear icons.
     */
    private var isClearEnabled: Boolean = true
    val fieldType : String
    /**
     * Holds only the failing checks as name-to-message pairs; this list drives the visible error
     * text.
     */
    private var errorMessage = ArrayList<Pair<String, String>>()
    /**
     * Gets one entry per recognised validator whether it passes or not, for the full list shown in
     * the error dialog.
     */
    private var allErrorsForThisField = ArrayList<String>()

    constructor(
        context: Context?,
        rootView: RelativeLayout?,
        labelText: String?,
        items: ArrayList<String>?,
        itemsIDs: ArrayList<Int>?,
        childItems: ArrayList<Pair<Int, ArrayList<String>>>?,
        childItemsIDs: ArrayList<Pair<Int, ArrayList<Int>>>?,
        fieldID: String?,
        onClick: () -> Unit = {},
        required: Boolean? = false,
        description: String? = "",
        endIcon: Int = AppR.drawable.arrow_down,
        validators: ArrayList<DynamicFieldsValidationsModel> = arrayListOf(),
        onSetValue: () -> Unit = {},
        fieldType: String = ""
    ){
        // Inflation must come first, since setFloatingLabel, setRightIcon and every listener below
        // look views up inside this layout.
        this.cascadingSelectField = LayoutInflater.from(context).inflate(AppR.layout.cascading_select_field, null)
        this.context = context
        this.rootView = rootView
        this.labelText = labelText
        this.items = items
        this.itemsIDs = itemsIDs
        this.childItems = childItems
        this.childItemsIDs = childItemsIDs
        this.fieldID = fieldID
        this.optionalClick = onClick
        this.required = required
        this.validatorsList = validators
        this.description = description
        this.onSetValue = onSetValue
        this.fieldType = fieldType

        // Runs after required is assigned so the star is added; a null labelText throws here.
        setFloatingLabel(labelText!!)
        this.setRightIcon(endIcon)

        // A null description throws here; the default "" hides the tip icon instead.
        if (description!!.length > 0) {
            cascadingSelectField!!.findViewById<ImageView>(R.id.iv_tipImage).setOnClickListener { view ->
                UtilsClass.showToolTip(
                    this.context!!,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // FROM_HTML_MODE_LEGACY exists from API 24, so older devices use the
                        // one-argument form.
                        Html.fromHtml(this.description!!, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        Html.fromHtml(this.description!!)
                    },
                    view,
                    this.rootView!!
                )
            }
        } else {
            cascadingSelectField!!.findViewById<ImageView>(R.id.iv_tipImage).visibility = View.GONE
        }

        // Clearing the main choice also empties the child, since child options depend on the main
        // ID.
        cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeMainClear).setOnClickListener {
            cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabelValue).setText("")
            // Zero makes a required validator fail on the checkFieldValidations call at the end of
            // this listener.
            selectedMainID = 0
            cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabel).setTextSize(16f)
            cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeMainRightImage)
                .setTop(2)
            cascadingSelectField!!.findViewById<ConstraintLayout>(R.id.cl_cascadeMainValueContainer).visibility =
                View.GONE

            if (isClearEnabled) {
                cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeMainClear).visibility = View.GONE
            }
            // Empties the child and fires onSetValue before the validation runs, so listeners see
            // the cleared state.
            onClearChildValues()
            hideChildValueContainer()
            checkFieldValidations()
        }

        // The label and the value text both open the same main dialog.
        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabel).setOnClickListener {
            optionalClick()
            onMainClickListener()
        }
        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabelValue).setOnClickListener {
            optionalClick()
            onMainClickListener()
        }
        // Clears only the child; the main choice and its ID stay.
        cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeChildClear).setOnClickListener {
            onClearChildValues()
            checkFieldValidations()
        }
        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeChildLabel).setOnClickListener {
            optionalClick()
            onChildClickListener()
        }
        cascadingSelectField!!.findViewById<ConstraintLayout>(R.id.cl_cascadeChildValueContainer).setOnClickListener {
            optionalClick()
            onChildClickListener()
        }

        // Tapping the error line opens a dialog that receives both the failing pairs and the full
        // rule list.
        cascadingSelectField!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).setOnClickListener {
            UtilsClass.showDynamicErrorDialog(this.context!!, errorMessage, allErrorsForThisField)
        }
    }

    /**
     * Drops the view, context and data so the object can no longer touch them; every later call
     * that null-asserts the view or an ID throws.
     */
    fun clearValues(){
        cascadingSelectField = null
        selectedMainID = null
        selectedChildID = null

        context = null
        rootView = null
        labelText = null
        required = null
        description = null
        fieldID = null

        // The lists are the caller's own objects, stored by reference in the constructor, so
        // clear() empties them for the caller as well.
        this.items?.clear()
        this.items?.iterator()
        items = null
        this.itemsIDs?.clear()
        this.itemsIDs?.iterator()
        itemsIDs = null
        this.childItems?.clear()
        this.childItems?.iterator()
        childItems = null
        this.childItemsIDs?.clear()
        this.childItemsIDs?.iterator()
        childItemsIDs = null

        // These are the same list objects returned by getDynamicFormsErrors and
        // getDynamicFormsErrorsMessages, so callers holding them see them emptied.
        this.errorMessage.clear()
        this.errorMessage.iterator()

        this.allErrorsForThisField.clear()
        this.allErrorsForThisField.iterator()
    }

    /**
     * Appends " *" when required; for example "Category" becomes "Category *". Throws if required
     * was set to null by clearValues.
     */
    fun setFloatingLabel(text: String) {
        if (required!!) {
            cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabel).setText("$text *")
        } else cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabel).setText(text)
    }

    fun getFieldName() : String? {
        return labelText
    }

    /**
     * Removes every asterisk but keeps the space before it, so "Category *" yields "Category ".
     */
    fun getFloatingLabelText(): String {
        return cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabel).text.toString().replace("*", "")
    }

    /**
     * Works on the label's current text rather than labelText; false writes the same text back,
     * leaving any star already present.
     */
    fun setRequired(isRequired: Boolean) {
        if (isRequired) {
            cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabel).setText("${cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabel).text} *")
        } else {
            cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabel).setText("${cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabel).text}")
        }
    }

    /**
     * Returns null once the view has been dropped by clearValues.
     */
    fun getFieldVisibility() : Int? {
        return cascadingSelectField?.findViewById<ConstraintLayout>(R.id.cl_cascadingSelectFieldView)?.visibility
    }

    /**
     * The main and child arrows share one icon resource.
     */
    private fun setRightIcon(resID: Int){
        cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeMainRightImage).setImageResource(resID)
        cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeChildRightImage).setImageResource(resID)
    }

    fun getField(): View = cascadingSelectField!!

    /**
     * Reads the displayed text, not the ID; the ID is held separately in selectedMainID.
     */
    fun getMainValue() : String = cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabelValue).text.toString()

    fun getChildValue() : String = cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeChildLabelValue).text.toString()

    fun getFieldId() : String? = fieldID

    /**
     * Shows the value, shrinks the label to 13sp as a floating label, and blanks the child; it
     * does not change selectedMainID.
     */
    fun setMainValue(newValue: String) {
        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabelValue).setText(newValue)
        cascadingSelectField!!.findViewById<ConstraintLayout>(R.id.cl_cascadeMainValueContainer).visibility = View.VISIBLE

        if (isClearEnabled) {
            cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeMainClear).visibility = View.VISIBLE
        }

        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabel).setTextSize(13f)
        // Also makes the child container visible and fires onSetValue.
        setChildValue("")
    }

    /**
     * Stores the ID only; no view changes and no validation.
     */
    fun setMainSelectedValue(newMainSelectedValue: Int) {
        selectedMainID = newMainSelectedValue
    }

    fun setChildSelectedValue(newChildSelectedValue: Int) {
        selectedChildID = newChildSelectedValue
    }

    /**
     * The child container becomes visible even for an empty value, so the child label is reachable
     * once a main value is set.
     */
    fun setChildValue(newValue: String) {
        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeChildLabelValue).text = newValue
        cascadingSelectField!!.findViewById<ConstraintLayout>(R.id.cl_cascadeChildValueContainer).visibility = View.VISIBLE
        if (newValue.isEmpty()) {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeChildClear).visibility = View.INVISIBLE
        }else {
            cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeChildClear).visibility = View.VISIBLE
            if (isClearEnabled) {
                cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeChildClear).visibility = View.VISIBLE
            }
        }
        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeChildLabel).setTextSize(13f)

        onSetValue()
    }

    /**
     * Throws after clearValues has set the ID to null.
     */
    fun getMainSelectedID() : Int = selectedMainID!!
    fun getChildSelectedID() : Int = selectedChildID!!

    /**
     * Returns both levels to the empty state with 16sp labels and zero IDs; it does not call
     * onSetValue or revalidate.
     */
    fun resetField() {
        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabelValue).setText("")
        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeChildLabelValue).setText("")
        cascadingSelectField!!.findViewById<ConstraintLayout>(R.id.cl_cascadeMainValueContainer).visibility = View.GONE

        if (isClearEnabled) {
            cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeMainClear).visibility = View.GONE
        }

        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabel).setTextSize(16f)
        cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeMainRightImage).setTop(2)
        cascadingSelectField!!.findViewById<ConstraintLayout>(R.id.cl_cascadeChildValueContainer).visibility = View.GONE

        if (isClearEnabled) {
            cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeChildClear).visibility = View.GONE
        }

        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeChildLabel).setTextSize(16f)
        cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeChildRightImage).setTop(2)

        selectedMainID = 0
        selectedChildID = 0
    }

    /**
     * Fills text and IDs for both levels at once; unlike dialog picks, it neither fires onSetValue
     * nor runs validation.
     */
    fun setValue(mainValue: String, mainId: Int, childValue: String, childId: Int) {
        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabelValue).setText(mainValue)
        selectedMainID = mainId
        cascadingSelectField!!.findViewById<ConstraintLayout>(R.id.cl_cascadeMainValueContainer).visibility = View.VISIBLE
        if (isClearEnabled) {
            cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeMainClear).visibility = View.VISIBLE
        }
        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeMainLabel).setTextSize(13f)
        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeChildLabelValue).text = childValue
        selectedChildID = childId
        cascadingSelectField!!.findViewById<ConstraintLayout>(R.id.cl_cascadeChildValueContainer).visibility = View.VISIBLE
        if (childValue.isEmpty()) {
            cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeChildClear).visibility = View.INVISIBLE
        }else {
            cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeChildClear).visibility = View.VISIBLE
            if (isClearEnabled) {
                cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeChildClear).visibility = View.VISIBLE
            }
        }
        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeChildLabel).setTextSize(13f)
    }

    /**
     * The safe-call chain makes hiding and showing no-ops after clearValues.
     */
    fun hideField() {
        cascadingSelectField?.findViewById<ConstraintLayout>(R.id.cl_cascadingSelectFieldView)?.setVisibility(View.GONE)
    }

    fun showField() {
        cascadingSelectField?.findViewById<ConstraintLayout>(R.id.cl_cascadingSelectFieldView)?.setVisibility(View.VISIBLE)
    }

    /**
     * Returns the live list, which the next validation clears and refills.
     */
    fun getDynamicFormsErrors(): ArrayList<Pair<String, String>> {
        return errorMessage
    }

    fun getDynamicFormsErrorsMessages() : ArrayList<String> {
        return allErrorsForThisField
    }

    /**
     * Replaces the callback given to the constructor.
     */
    fun onValueChange(onSetValue: () -> Unit = {}){
        this.onSetValue = onSetValue
    }

    /**
     * Rebuilds both error lists from scratch on every call, then shows or hides the error line.
     */
    private fun checkFieldValidations() {
        errorMessage.clear()
        allErrorsForThisField.clear()
        for (validator in validatorsList) {

            val validationName = validator.validationName
            val validationsRules = validator.validationsRulesItem
            // A missing details key gives null and the label match below fails; a details array
            // with no objects makes getJSONObject(0) throw.
            val validationsDetailsArray = validationsRules?.optJSONArray("details")
            val validationsValueFromDetails = validationsDetailsArray?.getJSONObject(0)

            // Fails when no main choice exists; for example, after the main clear icon sets the ID
            // to 0 an error is added, and after a pick with ID 7 none is.
            if (validationName == "required") {
                allErrorsForThisField.add("$validationName-${context?.getString(AppR.string.isRequiredMessage)}")
                if (getMainSelectedID() == 0) {
                    errorMessage.add(validationName to "${context?.getString(AppR.string.isRequiredMessage)}\n")
                }
            }
            // Takes its message from the same resource as the required check.
            if (validationName == "isChildRequired") {
                allErrorsForThisField.add("$validationName-${context?.getString(AppR.string.isRequiredMessage)}}")
                // The child is only required when the selected main value matches the rule's label
                if (getChildSelectedID() == 0 && getMainSelectedID() != 0 && getMainValue() == validationsValueFromDetails?.optString("label", "")) {
                    errorMessage.add(validationName to "${context?.getString(AppR.string.isRequiredMessage)}\n")
                }
            }
        }
        // The visible text is built from the failing pairs only, not from the full rule list.
        if (errorMessage.isNotEmpty()) {
            cascadingSelectField!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).text = UtilsClass.getDynamicCloudErrorMessage(context!!, errorMessage)
            cascadingSelectField!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).setVisibility(View.VISIBLE)
        } else {
            cascadingSelectField!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).setVisibility(View.GONE)
        }
    }

    /**
     * Also hides the main clear icon, which the main clear listener has already hidden.
     */
    private fun hideChildValueContainer() {
        cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeChildRightImage)
            .setTop(2)
        cascadingSelectField!!.findViewById<ConstraintLayout>(R.id.cl_cascadeChildValueContainer).visibility = View.GONE

        if (isClearEnabled) {
            cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeMainClear).visibility = View.GONE
            cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeChildClear).visibility = View.GONE
        }
    }

    /**
     * The IDs are captured before the dialog opens; the picked index maps into them because both
     * lists come from the same main ID key.
     */
    private fun onChildClickListener() {
        val childItemsIDs = getChildItemsIDs()
        MaterialDialog(context!!).show {
            cornerRadius(10f)
            title(AppR.string.selectAnItem)
            listItemsSingleChoice(items = getChildItems(), selection = { _, index, text ->
                selectedChildID = childItemsIDs[index]
                setChildValue(text.toString())
                checkFieldValidations()
            })
        }
    }

    /**
     * A main pick resets the child ID to 0 before storing the new main ID, so a stale child never
     * pairs with a new main.
     */
    private fun onMainClickListener() {
        MaterialDialog(context!!).show {
            cornerRadius(10f)
            title(AppR.string.selectAnItem)
            listItemsSingleChoice(items = items, selection = { _, index, text ->
                cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeChildLabelValue).setText("")
                selectedChildID = 0
                selectedMainID = itemsIDs!![index]
                setMainValue(text.toString())
                checkFieldValidations()
            })
        }
    }

    /**
     * Linear search returning the first pair whose key equals selectedMainID; with no match the
     * list is empty.
     */
    private fun getChildItemsIDs() : ArrayList<Int> {
        for (i in childItemsIDs!!.indices) {
            if (childItemsIDs!![i].first == selectedMainID) {
                return childItemsIDs!![i].second
            }
        }
        return arrayListOf()
    }

    /**
     * Same search as getChildItemsIDs; an empty result opens a dialog with no items.
     */
    private fun getChildItems() : ArrayList<String> {
        for (i in childItems!!.indices) {
            if (childItems!![i].first == selectedMainID) {
                return childItems!![i].second
            }
        }
        return arrayListOf()
    }

    /**
     * The icon ends INVISIBLE whatever isClearEnabled is, because the unconditional line runs
     * last.
     */
    private fun onClearChildValues() {
        cascadingSelectField!!.findViewById<TextView>(R.id.tv_cascadeChildLabelValue).text = ""
        if (isClearEnabled) {
            cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeChildClear).visibility = View.GONE
        }
        // Keeps the icon's space so the child row does not shift when the icon is hidden.
        cascadingSelectField!!.findViewById<ImageView>(R.id.iv_cascadeChildClear).visibility = View.INVISIBLE
        selectedChildID = 0
        onSetValue()
    }

    // Property-style reads of the getters above, as the form builders (ScreenFields, UtilsClass,
    // CreateScreenFragment) use them.
    @get:JvmName("childSelectedIDValue") val childSelectedID get() = getChildSelectedID()
    /**
     * JvmName avoids a JVM signature clash, since the default getter getDynamicFormsErrors would
     * share its name and signature with the existing function.
     */
    @get:JvmName("dynamicFormsErrorsValue") val dynamicFormsErrors get() = getDynamicFormsErrors()
    @get:JvmName("dynamicFormsErrorsMessagesValue") val dynamicFormsErrorsMessages get() = getDynamicFormsErrorsMessages()
    @get:JvmName("fieldValue") val field get() = getField()
    @get:JvmName("fieldIdValue") val fieldId get() = getFieldId()
    @get:JvmName("fieldNameValue") val fieldName get() = getFieldName()
    @get:JvmName("floatingLabelTextValue") val floatingLabelText get() = getFloatingLabelText()
    @get:JvmName("mainSelectedIDValue") val mainSelectedID get() = getMainSelectedID()
    /**
     * Assignment goes through setMainValue, so it also blanks the child text and fires onSetValue.
     */
    @get:JvmName("mainValueValue") @set:JvmName("setMainValueValue") var mainValue: String get() = getMainValue(); set(value) = setMainValue(value)
    @get:JvmName("childValueValue") @set:JvmName("setChildValueValue") var childValue: String get() = getChildValue(); set(value) = setChildValue(value)
    /**
     * Reads the main ID; assignment stores a new ID without updating the view.
     */
    @set:JvmName("setMainSelectedValueValue") var mainSelectedValue: Int get() = getMainSelectedID(); set(value) = setMainSelectedValue(value)
    /**
     * Reads the child ID; assignment stores a new ID without updating the view.
     */
    @set:JvmName("setChildSelectedValueValue") var childSelectedValue: Int get() = getChildSelectedID(); set(value) = setChildSelectedValue(value)
}

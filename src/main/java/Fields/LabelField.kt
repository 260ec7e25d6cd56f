/*
 * Builds a form field where the user picks several text labels, shows each pick as a removable
 * chip in a wrapping flex container, and checks the picked set against configurable rules. Tapping
 * the field opens a dialog whose search box is debounced through a main-thread handler. After the
 * pause, the caller's search callback gets the query, the dialog and the current selection, and
 * hands picked labels back to be added as chips. The selectedID list and the chip container change
 * together, so every add or remove reruns validation and reports the list through onSetValue.
 * clearValues ends the field's life, and most methods throw after it because they unwrap the
 * nulled view and state.
 */
package Fields

import Models.DynamicFieldsValidationsModel
import Utils.UtilsClass
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.flexbox.FlexboxLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.wang.avi.AVLoadingIndicatorView
import mobile.infosysta.com.mobileforjiraservicedeskportal.R
import org.json.JSONArray

/**
 * labelText, required and description must be non-null at construction, since init unwraps them;
 * fieldType is only stored and exposed.
 */
class LabelField @JvmOverloads constructor(
    context: Context?,
    rootView: RelativeLayout?,
    labelText: String?,
    onSearchUsers: (String, MaterialDialog, ArrayList<String>, (String, JSONArray) -> Unit) -> Unit,
    fieldID: String?,
    onClick: () -> Unit = {},
    required: Boolean? = false,
    description: String? = "",
    endIcon: Int = com.infosysta.mobile.mfjsdp.autohall.R.drawable.search_user_icon,
    onSetValue: (ArrayList<String>) -> Unit = {},
    private val validators: ArrayList<DynamicFieldsValidationsModel> = ArrayList(),
    val fieldType: String = ""
) {
    private var rootView: RelativeLayout?
    private var labelText: String?
    private val onSearchUsers: (String, MaterialDialog, ArrayList<String>, (String, JSONArray) -> Unit) -> Unit
    private var fieldID: String?
    private val onClick: () -> Unit
    var required: Boolean?
    private var description: String?
    private var onSetValue: (ArrayList<String>) -> Unit
    private var labelSelectFieldView: View? = null
    private var context: Context?
    private var selectedID: ArrayList<String>? =
        ArrayList<String>()

    // Runs inputFinishChecker on the main thread; each keystroke cancels the pending run and posts
    // a new one.
    var handler: Handler? = Handler(Looper.getMainLooper())
    // Debounce wait in milliseconds: with 1000, the search runs about one second after the last
    // keystroke.
    var delay:Long? = 1000
    // Time of the last keystroke, which inputFinishChecker compares against.
    var lasTextEdit:Long? = 0
    var searchText:String? = ""

    // Declare dialog as a class-level variable
    var dialog: MaterialDialog? = null // Nullable type

    // Cancels the pending search and drops every reference. handler and inputFinishChecker must
    // still be non-null here, so it can run only once; field, getValue and the other unwrapping
    // methods throw afterwards.
    fun clearValues() {
        labelSelectFieldView = null
        selectedID = null
        context = null
        rootView = null
        labelText = null
        required = null
        description = null
        fieldID = null
        handler!!.removeCallbacks(inputFinishChecker!!)
        handler = null
        delay = null
        lasTextEdit = null
        searchText = null
        inputFinishChecker = null
        dialog = null
        // The error lists are vals, so they are emptied rather than nulled.
        errorMessage.clear()
        errorMessage.iterator()
        allErrorsForThisField.clear()
        allErrorsForThisField.iterator()
    }

    val field: View
        get() {
            // Throws once clearValues has nulled the view.
            return labelSelectFieldView!!
        }

    val fieldName: String?
        get() {
            return labelText
        }

    fun setFloatingLabel(text: String) {
        // The trailing asterisk marks a mandatory field; required must be non-null here.
        if (required!!) {
            labelSelectFieldView!!.findViewById<TextView>(R.id.tv_labelSelect).text = "$text *"
        } else {
            labelSelectFieldView!!.findViewById<TextView>(R.id.tv_labelSelect).text = text
        }
    }

    fun getFloatingLabelText() : String{
        // Removes every asterisk, including any that is part of the label itself.
        return labelSelectFieldView!!.findViewById<TextView>(R.id.tv_labelSelect).text.toString().replace("*","")
    }

    fun setRequired(isRequired: Boolean) {
        if (isRequired)
            // Appends " *" to the text already shown rather than rebuilding it from labelText, so
            // the result depends on the current label.
            labelSelectFieldView!!.findViewById<TextView>(R.id.tv_labelSelect).text = "${labelSelectFieldView!!.findViewById<TextView>(R.id.tv_labelSelect).text} *"
        else
            labelSelectFieldView!!.findViewById<TextView>(R.id.tv_labelSelect).text = labelSelectFieldView!!.findViewById<TextView>(R.id.tv_labelSelect).text.toString()
    }

    fun getFieldVisibility():Boolean{
        // Null-safe chain: returns false after clearValues instead of throwing.
        return labelSelectFieldView?.findViewById<ConstraintLayout>(R.id.cl_labelSelectMainView)?.visibility == View.VISIBLE
    }

    fun getFieldId(): String?{
        return fieldID
    }

    fun setRightIcon(resID: Int) {
        labelSelectFieldView!!.findViewById<ImageView>(R.id.iv_rightImage).setImageResource(resID)
    }

    fun getValue() : ArrayList<String>{
        // Reads the labels back from the chip TextViews, so the result follows the UI, not
        // selectedID.
        var childCount = labelSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer).childCount

        var label = ArrayList<String>()
        for (i in 0 until childCount) {
            label.add(labelSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer).getChildAt(i).findViewById<TextView>(R.id.tv_label).text.toString())
        }

        return label
    }

    fun getSelectedID() : ArrayList<String>{
        // Holds the picked label strings themselves, in chip order; throws after clearValues.
        return selectedID!!
    }

    fun resetField()
    {
        // Chips and list are reset together to keep them aligned, and the label goes back to the
        // 16sp size used when no chip is shown.
        labelSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer).removeAllViews()
        selectedID = ArrayList<String>()
        labelSelectFieldView!!.findViewById<TextView>(R.id.tv_labelSelect).textSize = 16F
    }

    fun setValue(labels: Array<String>) {

        // Adds to any chips already present instead of replacing them; a label already picked
        // shows a toast and is skipped.
        for (label in labels) {
            addChips(label)
        }

        if(labelSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer).childCount > 0){
            // Only this path and chip removal change the label size; addChips alone leaves it as
            // it is.
            labelSelectFieldView!!.findViewById<TextView>(R.id.tv_labelSelect).textSize = 13F
        }

        // Reports the whole list once after all labels, whereas dialog picks report after each
        // label.
        onSetValue(selectedID!!)
    }

    fun onValueChange(onSetValue: (ArrayList<String>) -> Unit = {}) {
        this.onSetValue = onSetValue
    }

    fun hideField()
    {
        labelSelectFieldView?.findViewById<ConstraintLayout>(R.id.cl_labelSelectMainView)?.visibility = View.GONE
    }

    fun showField()
    {
        labelSelectFieldView?.findViewById<ConstraintLayout>(R.id.cl_labelSelectMainView)?.visibility = View.VISIBLE
    }

    fun getDynamicFormsErrors(): ArrayList<Pair<String, String>> {
        return errorMessage
    }

    fun getDynamicFormsErrorsMessages(): ArrayList<String> {
        return allErrorsForThisField
    }

    // Rebuilds both lists from scratch. allErrorsForThisField gets one message per known rule
    // whether it passes or not, and errorMessage gets only failing rules, each ending in a
    // newline. Example: minItemsCount "2" with one chip fails since 1 < 2, while maxItemsCount "3"
    // passes. Unknown rule names are ignored.
    private fun checkFieldValidations(){
        errorMessage.clear()
        allErrorsForThisField.clear()

        for (i in 0 until validators.size) {
            val validationName = validators[i].validationName
            val validationDetails = validators[i].validationDetails

            if (validationName == "required"){

                allErrorsForThisField.add(validationName + "-" + context?.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.isRequiredMessage))

                if (getSelectedID().isEmpty()) {
                    errorMessage.add(Pair(validationName, context?.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.isRequiredMessage) + "\n"))
                }
            }

            if (validationName == "minItemsCount"){

                allErrorsForThisField.add(validationName + "-" + context?.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.mustChooseAtLeast, validationDetails))

                // validationDetails must be non-null and parse as an Int, or this throws.
                if(getSelectedID().size < validationDetails!!.toInt()) {
                    errorMessage.add(Pair(validationName, context?.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.mustChooseAtLeast, validationDetails) + "\n"))
                }
            }

            if (validationName == "maxItemsCount") {
                allErrorsForThisField.add(validationName + "-" + context?.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.mustChooseNoMore, validationDetails))

                if(getSelectedID().size > validationDetails!!.toInt()){
                    errorMessage.add(Pair(validationName, context?.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.mustChooseNoMore, validationDetails) + "\n"))
                }
            }
        }

        // The error text shows only while at least one rule fails.
        if (errorMessage.isNotEmpty()) {
            labelSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).text = UtilsClass.getDynamicCloudErrorMessage(context!!, errorMessage)
            labelSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).visibility = View.VISIBLE
        } else {
            labelSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).visibility = View.GONE
        }
    }

    // Declared before the init block, so both lists exist before init wires the error-text
    // listener that reads them.
    private val errorMessage = ArrayList<Pair<String,String>>()
    private val allErrorsForThisField = ArrayList<String>()

    init {
        this.context = context
        this.rootView = rootView
        this.labelText = labelText
        this.onSearchUsers = onSearchUsers
        this.fieldID = fieldID
        this.onClick = onClick
        this.required = required
        this.description = description
        this.onSetValue = onSetValue

        // Inflated with no parent; the caller attaches the view it gets from field.
        labelSelectFieldView = LayoutInflater.from(context).inflate(com.infosysta.mobile.mfjsdp.autohall.R.layout.label_field, null)
        setFloatingLabel(labelText!!)
        setRightIcon(endIcon)

        // The tip icon appears only for a non-empty description, which is parsed as HTML, with the
        // flag overload from API 24 up.
        if (this.description!!.isNotEmpty()) {
            labelSelectFieldView!!.findViewById<ImageView>(R.id.iv_tipImage).setOnClickListener {
                var des = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    Html.fromHtml(this.description!!, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(this.description!!)
                }
                UtilsClass.showToolTip(this.context!!, des, it, this.rootView!!)
            }
        } else
            labelSelectFieldView!!.findViewById<ImageView>(R.id.iv_tipImage).visibility = View.GONE

        // Each tap builds a new dialog and replaces the stored reference.
        labelSelectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_labelSelectMainView).setOnClickListener{
            this.onClick()
            // showing dialog
            dialog = MaterialDialog(this.context!!)
            dialog?.cornerRadius(10f)
            dialog!!.customView(com.infosysta.mobile.mfjsdp.autohall.R.layout.label_dialog_layout, scrollable = true, noVerticalPadding = true).show()

            // Starts a search with a two-space query before any typing; dialog must already be set
            // because onTextChanged unwraps it.
            onTextChanged("  ")

            var searchView: SearchView = dialog!!.getCustomView().findViewById(com.infosysta.mobile.mfjsdp.autohall.R.id.userPickerSearchView)
            var iv_addImage: ImageView = dialog!!.getCustomView().findViewById(com.infosysta.mobile.mfjsdp.autohall.R.id.iv_addImage)

            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return true
                }

                override fun onQueryTextChange(searchedText: String): Boolean {

                    dialog!!.getCustomView().findViewById<AVLoadingIndicatorView>(com.infosysta.mobile.mfjsdp.autohall.R.id.aiv_indicator).visibility = View.VISIBLE

                    // The add button shows only for a non-empty query and turns the typed text
                    // straight into a chip.
                    if (searchedText.length == 0) {
                        iv_addImage.visibility = View.GONE
                    } else {
                        iv_addImage.visibility = View.VISIBLE
                    }

                    searchText = searchedText
                    // Cancelling before reposting means only the last keystroke's run survives.
                    handler!!.removeCallbacks(inputFinishChecker!!)
                    lasTextEdit = System.currentTimeMillis()
                    handler!!.postDelayed(inputFinishChecker!!, delay!!)
                    return true
                }
            })

            iv_addImage.setOnClickListener {
                addChips(searchView.getQuery().toString())
                // addChips has already dismissed the dialog; this reports the updated list.
                this.onSetValue(selectedID!!)
            }
        }

        // Tapping the error text opens a dialog with both the failing and the full rule lists.
        labelSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).setOnClickListener{
            UtilsClass.showDynamicErrorDialog(this.context!!, errorMessage, allErrorsForThisField)
        }
    }

    // Initialized after the init block, but it is used only by listeners that fire after
    // construction. Example: edit at t, run at about t+1000, and the check now > t+1000-500 holds.
    var inputFinishChecker: Runnable? = Runnable {
        if (System.currentTimeMillis() > lasTextEdit!! + delay!! - 500) {
            onTextChanged(searchText!!)
        }
    }

    private fun onTextChanged(searchText: String) {
        // The callback gets the selection list object itself; the JSONArray from its result
        // callback is ignored, while each returned label is added and the list reported.
        onSearchUsers(searchText, dialog!!, selectedID!!) { label, _ ->
            addChips(label)
            onSetValue(selectedID!!)
        }
    }

    private fun addChips(label: String) {
        // Duplicates are detected by exact string match.
        if (!selectedID!!.contains(label)) {
            // A successful pick clears focus and closes the dialog before the chip is built.
            dialog?.getCustomView()?.findViewById<SearchView>(com.infosysta.mobile.mfjsdp.autohall.R.id.userPickerSearchView)?.clearFocus()
            dialog?.dismiss()
            val view = LayoutInflater.from(context).inflate(com.infosysta.mobile.mfjsdp.autohall.R.layout.custum_chip_view, null)
            view?.findViewById<ImageView>(R.id.iv_chipClear)?.visibility  = View.VISIBLE
            view?.findViewById<RoundedImageView>(R.id.riv_avatar)?.visibility  = View.GONE
            view?.findViewById<TextView>(R.id.tv_label)?.text = label
            view.findViewById<ImageView>(R.id.iv_chipClear).setOnClickListener {
                // A chip's position in the container equals its index in selectedID, because both
                // are appended at the end in the same order; removing both keeps that true.
                selectedID!!.removeAt(labelSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer).indexOfChild(view))
                labelSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer).removeView(view)

                if(labelSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer).childCount == 0){
                    labelSelectFieldView!!.findViewById<TextView>(R.id.tv_labelSelect).textSize = 16F
                }
                checkFieldValidations()
                onSetValue(selectedID!!)
            }

            labelSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer)
                .addView(
                    view,
                    labelSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer).childCount
                )

            // Appended after the chip is added at the end, matching its container index.
            selectedID!!.add(label)

            checkFieldValidations()
        } else {
            Toast.makeText(context, context?.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.alreadySelected), Toast.LENGTH_SHORT).show()
        }
    }

    // Property-style reads of the getters above, as the form builders (ScreenFields, UtilsClass,
    // CreateScreenFragment) use them.
    @get:JvmName("dynamicFormsErrorsValue") val dynamicFormsErrors get() = getDynamicFormsErrors()
    // JvmName keeps these property getters from clashing with the explicit get… methods of the
    // same JVM signature.
    @get:JvmName("dynamicFormsErrorsMessagesValue") val dynamicFormsErrorsMessages get() = getDynamicFormsErrorsMessages()
    @get:JvmName("fieldIdValue") val fieldId get() = getFieldId()
    @get:JvmName("fieldVisibilityValue") val fieldVisibility get() = getFieldVisibility()
    @get:JvmName("floatingLabelTextValue") val floatingLabelText get() = getFloatingLabelText()
    // Renamed on the JVM because the field property already compiles to getField.
    @JvmName("getFieldValue") fun getField() = field
}

// The non-null getter under the name the form builders read (they import it); the private
// nullable member of the same name stays as it is inside the class.
val LabelField.selectedID get() = getSelectedID()

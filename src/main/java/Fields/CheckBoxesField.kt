/*
 * Builds one form field made of a labelled list of check boxes from parallel lists of item texts
 * and item IDs, and reports the IDs of the ticked boxes. The constructor inflates the layout, sets
 * the label, adds one box per item and wires the tip icon and the error text. After that, callers
 * read the selection, preset it with setValues or clear it with resetField. Every box change,
 * including those made by setValues and resetField, passes the current selection to the onSetValue
 * callback and then re-runs the validators, which refill two shared error lists. clearValues drops
 * the view and data, after which methods that force-unwrap them throw.
 */
package Fields

import Models.DynamicFieldsValidationsModel
import Utils.UtilsClass
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.infosysta.mobile.mfjsdp.autohall.R
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

class CheckBoxesField(private var context: Context?,
                      private var rootView: RelativeLayout?,
                      private var labelText: String?,
                      private var items: ArrayList<String>?,
                      private var itemsIDs: ArrayList<Int>?,
                      var required: Boolean? = false,
                      private var fieldID: String?,
                      private var description: String? = "",
                      private var onSetValue: (ArrayList<Int>) -> Unit = {},
                      private val validators: ArrayList<DynamicFieldsValidationsModel> = ArrayList(),
                      @get:JvmName("fieldTypeValue") val fieldType: String = "",
                      @get:JvmName("fieldNameValue") val fieldName: String = "") {
    // Root of the inflated layout; it is set in init and nulled only by clearValues, and every
    // view lookup below goes through it.
    private var checkBoxFieldView: View? = null
    // Pairs of validator name and message for validators that currently fail; rebuilt by each
    // validation pass and empty until the first box change.
    private val errorMessage = ArrayList<Pair<String, String>>()
    // Strings of the form name-message for every configured validator, whether it passes or not;
    // rebuilt together with errorMessage.
    private val allErrorsForThisField = ArrayList<String>()

    init {
        // Inflates with no parent, so the caller has to add getField() to a layout. This must run
        // before setFloatingLabel and setItems, which look up views inside it, and labelText and
        // items must be non-null here.
        checkBoxFieldView = LayoutInflater.from(context).inflate(R.layout.check_box_field, null)
        setFloatingLabel(labelText!!)
        setItems(items!!)

        //-- set on click for tip view
        if (description!!.isNotEmpty()){

            checkBoxFieldView!!.findViewById<ImageView>(R.id.iv_tipImage).setOnClickListener {

                // The description is HTML: API 24 and up use the flags overload, older versions
                // the single-argument one. It is parsed on each tap, and the tooltip is anchored
                // to the tapped icon inside rootView.
                val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(description!!, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(description!!)
                }

                UtilsClass.showToolTip(context!!, spanned,it, rootView!!)
            }
        } else{
            // With an empty description the tip icon is removed from the layout; a null
            // description throws on the check above.
            checkBoxFieldView!!.findViewById<ImageView>(R.id.iv_tipImage).visibility = View.GONE
        }


        //-- set listener to open dialog to show error message
        checkBoxFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).setOnClickListener {
            // Shows both lists as they stand at tap time, so the dialog reflects the last
            // validation pass.
            UtilsClass.showDynamicErrorDialog(context!!,errorMessage,allErrorsForThisField)
        }

    }


    // Releases the view, context and data. Afterwards hideField and showField do nothing and
    // getFieldVisibility returns null, while methods that force-unwrap the view or lists throw;
    // validators and onSetValue are kept.
    fun clearValues() {
        this.checkBoxFieldView = null
        this.context = null
        this.rootView = null
        this.labelText = null
        this.fieldID = null
        this.description = null
        this.required = null

        this.items?.clear()
        this.items?.iterator()
        this.items = null

        this.itemsIDs?.clear()
        this.itemsIDs?.iterator()
        this.itemsIDs = null

        this.errorMessage.clear()
        this.errorMessage.iterator()

        this.allErrorsForThisField.clear()
        this.allErrorsForThisField.iterator()
    }

    fun getField(): View {
        return this.checkBoxFieldView!!
    }

    fun getDynamicFieldName(): String {
        return fieldName
    }

    fun getFieldId(): String? {
        return fieldID
    }


   fun setFloatingLabel(text: String) {
       // required must be non-null here; for example, text Color with required true shows Color *.
       if (required!!) {
           checkBoxFieldView!!.findViewById<TextView>(R.id.tv_checkBoxesLabel).text = "$text *"
       } else {
           checkBoxFieldView!!.findViewById<TextView>(R.id.tv_checkBoxesLabel).text = "$text"
       }

   }

    fun getFieldType(): String {
       return fieldType
    }

    // Returns the label given at construction, not fieldName, which getDynamicFieldName returns.
    fun getFieldName(): String?{
        return labelText
    }


    /*
    *
    * Used to add a check box for each item
    *
    * */
    @SuppressLint("NewApi")
    private fun setItems(values: ArrayList<String>) {
        // Boxes are added in list order, so child index i in the container matches items[i] and
        // itemsIDs[i]. getSelectedID, getSelectedValues and setValues rely on that alignment, so
        // itemsIDs needs at least as many entries as items.
        values.forEach { v ->
            val box = CheckBox(context)

            box.text = v

            // Tints with colorPrimary: API 23 and up use the theme-aware overload, API 21 and 22
            // the older one, and below 21 the default look is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                box.buttonTintList = context!!.resources.getColorStateList(R.color.colorPrimary, null)
            } else
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    box.buttonTintList = context!!.resources.getColorStateList(R.color.colorPrimary)
                }

            // Fires for user taps and for programmatic changes from setValues and resetField, so
            // each toggle sends the full current selection, not a delta, and then refreshes the
            // error text.
            box.onCheckedChange { buttonView, isChecked ->
                onSetValue.invoke(getSelectedID())
                checkFieldValidations()

            }
            box.scaleX = 0.9f
            box.scaleY = 0.9f
            checkBoxFieldView!!.findViewById<LinearLayout>(R.id.ll_checkBoxesContainer).addView(box)
        }
    }

    /*
    * this is used to check the boxes whose IDs are given */
    fun setValues(ids: ArrayList<Int>? = ArrayList()) {
        // Ticks the box at the same position as each itemsIDs entry found in ids. Boxes already
        // ticked are never unticked, and IDs not in itemsIDs are ignored. For itemsIDs [5, 7, 9]
        // and ids [9], only the third box is ticked. A null ids throws whenever itemsIDs is not
        // empty.
        itemsIDs!!.forEachIndexed { index, i ->
            if (ids!!.isNotEmpty() && ids.contains(itemsIDs!![index])){
                (checkBoxFieldView!!.findViewById<LinearLayout>(R.id.ll_checkBoxesContainer).getChildAt(index) as CheckBox).isChecked = true
            }
        }

        // Passes the ids of the checked boxes to the callback. Each box that was
        // checked above has also fired its own change listener with the real selection before this
        // call.
        onSetValue.invoke(getSelectedID())
    }

    /*
    * used to get the IDs of the checked items
    * */
    fun getSelectedID(): ArrayList<Int>{
        // Collects IDs in box order into a new list on each call; with the first and third boxes
        // ticked and itemsIDs [5, 7, 9], the result is [5, 9].
        val selectedIDs = ArrayList<Int>()

        checkBoxFieldView!!.findViewById<LinearLayout>(R.id.ll_checkBoxesContainer).childCount.let {
            (0 until it).forEach {
                val cb = checkBoxFieldView!!.findViewById<LinearLayout>(R.id.ll_checkBoxesContainer).getChildAt(it) as CheckBox
                if (cb.isChecked) selectedIDs.add(this.itemsIDs!![it])
            }
        }

        return selectedIDs
    }

    fun getSelectedValues(): ArrayList<String> {
        val selectedValues = ArrayList<String>()

        checkBoxFieldView!!.findViewById<LinearLayout>(R.id.ll_checkBoxesContainer).childCount.let {
            (0 until it).forEach {
                val cb = checkBoxFieldView!!.findViewById<LinearLayout>(R.id.ll_checkBoxesContainer).getChildAt(it) as CheckBox
                // Same scan as getSelectedID, but it yields the item texts.
                if (cb.isChecked) selectedValues.add(this.items!![it])
            }
        }

        return selectedValues
    }


    // Unticks only ticked boxes, so each one fires its listener with the shrinking selection and
    // re-validates; the final call then reports an empty list.
    fun resetField(){
        checkBoxFieldView!!.findViewById<LinearLayout>(R.id.ll_checkBoxesContainer).childCount.let {
            (0 until it).forEach {
                val cb = checkBoxFieldView!!.findViewById<LinearLayout>(R.id.ll_checkBoxesContainer).getChildAt(it) as CheckBox
                if (cb.isChecked) cb.isChecked = false
            }
        }

        onSetValue.invoke(arrayListOf())
    }


    fun hideField() {
        checkBoxFieldView?.findViewById<ConstraintLayout>(R.id.cl_checkBoxesFieldView)?.visibility =
                View.GONE
    }

    fun showField() {
        checkBoxFieldView?.findViewById<ConstraintLayout>(R.id.cl_checkBoxesFieldView)?.visibility =
                View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    fun setRequired(isRequired: Boolean) {
        // Builds on the label currently shown rather than on the original text; with false the
        // text stays as it is.
        if (isRequired) {
            checkBoxFieldView!!.findViewById<TextView>(R.id.tv_checkBoxesLabel).text =
                    checkBoxFieldView!!.findViewById<TextView>(R.id.tv_checkBoxesLabel).text.toString() + " *"
        } else {
            checkBoxFieldView!!.findViewById<TextView>(R.id.tv_checkBoxesLabel).text =
                    checkBoxFieldView!!.findViewById<TextView>(R.id.tv_checkBoxesLabel).text.toString() + ""
        }
    }

    // Returns the View visibility constant of the field layout, or null after clearValues.
    fun getFieldVisibility() : Int? {
        return checkBoxFieldView?.findViewById<ConstraintLayout>(R.id.cl_checkBoxesFieldView)?.visibility
    }

    // Replaces the callback used by box changes, setValues and resetField; the default is a no-op.
    fun onValueChange(onSetValue: (ArrayList<Int>) -> Unit = {}){
        this.onSetValue = onSetValue
    }

    fun getFloatingLabelText() : String{
        // Removes every asterisk, so Color * becomes Color with the trailing space kept.
        return checkBoxFieldView!!.findViewById<TextView>(R.id.tv_checkBoxesLabel).text.toString().replace("*","")
    }


    // Returns the live list, which the next validation pass clears and refills.
    fun getDynamicFormsErrors(): ArrayList<Pair<String, String>> {
        return this.errorMessage
    }

    //-- get errors in form of ("validation - error message")
    fun getDynamicFormsErrorsMessages(): ArrayList<String> {
        return this.allErrorsForThisField
    }



    fun getAllItems(): ArrayList<Int>?{
        return this.itemsIDs
    }


    //-- check all validations
    private fun checkFieldValidations() {

        // Both lists are cleared first, so each pass reflects only the current selection.
        this.errorMessage.clear()
        this.allErrorsForThisField.clear()

        // Validators are checked in list order, and names other than the three below add nothing.
        for (item in validators) {

            val validation: String = item.getValidationName()
            val validationDetails: String? = item.getValidationDetails()

            // is Required validator
            if (validation == "required") {
                // Listed for every required validator, but added to errorMessage only when no box
                // is ticked.
                allErrorsForThisField.add("$validation-${context?.getString(R.string.isRequiredMessage)}")

                if (getSelectedID().isEmpty())
                    errorMessage.add(Pair(validation, context?.getString(R.string.isRequiredMessage).toString()))
            }

            // 'minItemsCount' validator
            if (validation == "minItemsCount") {
                allErrorsForThisField.add("$validation-${context?.getString(R.string.mustChooseAtLeast,validationDetails)}")

                // validationDetails holds the count as text and must parse as an Int, or this
                // throws. With 2 and one ticked box, 1 < 2 records the error.
                if (getSelectedID().size < validationDetails!!.toInt())
                    errorMessage.add(Pair(validation, context?.getString(R.string.mustChooseAtLeast,validationDetails).toString()))
            }

            // 'maxItemsCount' validator
            if (validation == "maxItemsCount") {
                allErrorsForThisField.add("$validation-${context?.getString(R.string.mustChooseNoMore,validationDetails)}")

                // With 3 and four ticked boxes, 4 > 3 records the error; a selection equal to the
                // limit passes.
                if (getSelectedID().size > validationDetails!!.toInt())
                    errorMessage.add(Pair(validation, context?.getString(R.string.mustChooseNoMore,validationDetails).toString()))
            }

        }

        // there is error
        if (errorMessage.isNotEmpty()) {
            // The shown text is built from the failing pairs only; tapping it opens the dialog
            // wired in init.
            checkBoxFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).text = UtilsClass.getDynamicCloudErrorMessage(context!!,errorMessage)
            checkBoxFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).visibility =  View.VISIBLE
        }else{
            checkBoxFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).visibility =  View.GONE

        }
    }


    // Property-style reads of the getters above, as the form builders (ScreenFields, UtilsClass,
    // CreateScreenFragment) use them.
    @get:JvmName("allItemsValue") val allItems get() = getAllItems()
    @get:JvmName("dynamicFieldNameValue") val dynamicFieldName get() = getDynamicFieldName()
    @get:JvmName("dynamicFormsErrorsValue") val dynamicFormsErrors get() = getDynamicFormsErrors()
    @get:JvmName("dynamicFormsErrorsMessagesValue") val dynamicFormsErrorsMessages get() = getDynamicFormsErrorsMessages()
    @get:JvmName("fieldValue") val field get() = getField()
    @get:JvmName("fieldIdValue") val fieldId get() = getFieldId()
    @get:JvmName("floatingLabelTextValue") val floatingLabelText get() = getFloatingLabelText()
    // Each read rescans the boxes and returns a fresh list, as getSelectedID does.
    @get:JvmName("selectedIDValue") val selectedID get() = getSelectedID()
    @get:JvmName("selectedValuesValue") val selectedValues get() = getSelectedValues()
}

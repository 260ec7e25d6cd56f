/*
 * Builds a form field for choosing several options. The init block inflates the layout, builds an
 * image loader whose requests carry the user's auth header, and makes a tap open a dialog that
 * lists the items with a search box. A confirmed choice goes through setValues, which draws one
 * removable chip per value, reruns the validators and passes selectedIDs to onSetValue. The same
 * selectedIDs, selectedValues and picasso objects go to each CustomDialogAdapter, so the dialog
 * and the chips share one selection. After clearValues, any member that reaches
 * multiSelectFieldView or context through !! throws.
 */
package Fields

import Adapters.CustomDialogAdapter

import Models.CustomDialogModels
import Models.DynamicFieldsValidationsModel
import Models.UserInfoModel

import Utils.UtilsClass

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView

import kotlin.Pair

import kotlinx.android.synthetic.main.custum_chip_view.view.*
import kotlinx.android.synthetic.main.multi_select_field.view.*

import okhttp3.OkHttpClient

import org.json.JSONArray

/**
 * items and itemsIDs are parallel lists: the dialog pairs items[i] with itemsIDs[i], so itemsIDs
 * must be at least as long as items. With isShowDialogRequired false a tap only runs onClick, and
 * with isReference true the dialog opens with no list, select button or search.
 */
class MultiSelectField(
    private var context: Context?,
    private var rootView: RelativeLayout?,
    private var labelText: String?,
    @get:JvmName("itemsValue") @set:JvmName("setItemsValue") var items: ArrayList<String>? = ArrayList(),
    private var itemsIDs: ArrayList<String>? = ArrayList(),
    private var fieldID: String?,
    private val onClick: () -> Unit = {},
    var required: Boolean? = false,
    private var description: String? = "",
    endIcon: Int = R.drawable.right_arrow,
    private var onSetValue: (ArrayList<String>) -> Unit = {},
    private var isReference: Boolean = false,
    private val userInfoModel: UserInfoModel,
    private var isShowDialogRequired: Boolean = true,
    private var isShowFlyingHint: Boolean = true,
    private var hint: String = "",
    @get:JvmName("otherDataValue") var otherData: ArrayList<String> = ArrayList<String>(),
    @get:JvmName("fieldTypeValue") val fieldType: String = "",
    @get:JvmName("parentDataValue") val parentData: JSONArray? = null,
    private val validators: ArrayList<DynamicFieldsValidationsModel> = arrayListOf()
) {
    // Root of the inflated layout; every child view is reached through it, and clearValues sets it
    // to null.
    var multiSelectFieldView: View? = null
    // IDs of the chosen items, in the same order as the chips in ll_ShipContainer. This exact list
    // object goes to each dialog adapter as its selected items.
    private var selectedIDs: ArrayList<String>? = arrayListOf()
    // Chosen item texts. The same list object goes to each adapter, and removing a chip deletes
    // its text from it.
    @get:JvmName("selectedValuesValue") var selectedValues: ArrayList<String>? = arrayListOf()
    // Chip texts from the latest setValues call, shortened as chips are cleared.
    @get:JvmName("fieldValuesValue") var fieldValues: Array<CharSequence> = arrayOf()
    var adapter: CustomDialogAdapter? = null
    // Main-looper handler that delays search filtering. delay is in milliseconds, and lasTextEdit
    // holds the time of the last keystroke.
    var handler: Handler? = Handler(Looper.getMainLooper())
    var delay: Long? = 550
    var lasTextEdit: Long? = 0
    var searchText: String? = ""


    // Pairs of validator name and message for each rule that fails right now.
    // allErrorsForThisField lists every rule's message as "name-message", failing or not.
    // checkFieldValidations refills both.
    private val errorMessage = arrayListOf<Pair<String, String>>()
    private val allErrorsForThisField = arrayListOf<String>()

    // Built once in init and handed to each adapter; clearValues shuts it down.
    private var picasso: Picasso? = null

    init {
        multiSelectFieldView =
            LayoutInflater.from(context).inflate(R.layout.multi_select_field, null)

        //init okhttp & picasso with auth headers
        val builder = Picasso.Builder(context!!)
        // The interceptor puts the user's authentication header on every request this client
        // sends, so images loaded through picasso are fetched with the user's credentials.
        val client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val authenticatedRequest = chain.request().newBuilder()
                    .header(userInfoModel.authenticationKey(), userInfoModel.authenticationString())
                    .build()
                chain.proceed(authenticatedRequest)
            }
            .build()

        picasso = builder
            .downloader(OkHttp3Downloader(client))
            .build()

        // Runs before the hint block, so a non-empty hint replaces the label text. labelText and
        // required must be non-null here.
        setLabel(labelText!!)
        setRightIcon(endIcon)
        // A non-empty hint is shown in the description color with a top margin of 24. Layout
        // params take pixels, not dp.
        if (hint.isNotEmpty()) {
            multiSelectFieldView!!.tv_multiSelectLabel.text = hint
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                multiSelectFieldView!!.tv_multiSelectLabel.setTextColor(context!!.resources.getColor(R.color.descriptionTextColor, null))
            } else {
                @Suppress("DEPRECATION")
                multiSelectFieldView!!.tv_multiSelectLabel.setTextColor(context!!.resources.getColor(R.color.descriptionTextColor))
            }

            //set top margin
            val layoutParams =
                multiSelectFieldView!!.tv_multiSelectLabel.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = 24
            multiSelectFieldView!!.tv_multiSelectLabel.layoutParams = layoutParams
        }

        //setting description
        if (description!!.isNotEmpty()) {
            multiSelectFieldView!!.iv_tipImage.setOnClickListener {
                UtilsClass.showToolTip(
                    context!!,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(description!!, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(description!!)
                    },
                    it,
                    rootView!!
                )
            }
        } else {
            multiSelectFieldView!!.iv_tipImage.visibility = View.GONE
        }

        //open the selection dialog on click
        multiSelectFieldView!!.cl_multiSelectFieldView.setOnClickListener {
            // onClick runs on every tap, even when isShowDialogRequired is false and no dialog
            // opens.
            onClick()
            if (isShowDialogRequired) {
                //creating dialog
                val dialog = MaterialDialog(context!!)
                    .cornerRadius(10f)
                    .customView(R.layout.custom_dialog_layout, null, true, true, false)
                // The list is built from local data after the dialog is shown, so the loading
                // indicator is hidden at once.
                dialog.show()
                val dialogItems = arrayListOf<CustomDialogModels>()
                val recyclerView = dialog.getCustomView()
                    .findViewById<RecyclerView>(R.id.customDialogRecyclerView)

                val loader =
                    dialog.getCustomView().findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator)
                loader.visibility = View.GONE

                // For reference fields the dialog stays empty: no adapter, no select button and no
                // search listener are set.
                if (!isReference) {
                    // Each item is paired with the ID at the same index. A shorter itemsIDs throws
                    // IndexOutOfBoundsException, and a null one throws at the !!.
                    items?.forEachIndexed { index, s ->
                        dialogItems.add(CustomDialogModels(itemsIDs!![index], s))
                    }
                    adapter =
                        CustomDialogAdapter(
                            dialogItems,
                            userInfoModel,
                            context,
                            selectedIDs,
                            picasso = picasso,
                            selectedValues = selectedValues
                        )
                    recyclerView?.scheduleLayoutAnimation()
                    recyclerView?.layoutManager = LinearLayoutManager(context)
                    recyclerView?.adapter = adapter
                    // Select does nothing until the adapter has at least one checked item. The
                    // chips are removed first because setValues adds chips without clearing. No
                    // ids are passed, so setValues adds nothing to selectedIDs, which is the same
                    // list the adapter holds.
                    dialog.positiveButton(
                        text = (context as AppCompatActivity).getString(
                            R.string.select
                        ),
                        click = {
                            if (adapter?.getCheckedItemsArray()?.isNotEmpty()!!) {
                                multiSelectFieldView!!.ll_ShipContainer.removeAllViews()
                                setValues(adapter?.getValues()!!)
                                it.cancel()
                            }
                        }
                    )

                    val searchView =
                        dialog.getCustomView().findViewById<SearchView>(R.id.customDialogSearchView)
                    searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                        override fun onQueryTextSubmit(newText: String?): Boolean {
                            return true
                        }

                        // Each keystroke cancels the pending filter run, records the time and
                        // posts it again, so filtering runs once, delay ms after the last change.
                        override fun onQueryTextChange(newText: String): Boolean {
                            searchText = newText
                            handler!!.removeCallbacks(inputFinishChecker!!)
                            lasTextEdit = System.currentTimeMillis()
                            handler!!.postDelayed(inputFinishChecker!!, delay!!)
                            return true
                        }
                    })
                }
            }
        }

        // Tapping the error text opens a dialog showing both the failing messages and every rule's
        // message.
        multiSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage)
            .setOnClickListener {
                UtilsClass.showDynamicErrorDialog(
                    context = context!!,
                    errorMessage = errorMessage,
                    allErrorsForThisField = allErrorsForThisField
                )
            }
    }

    // Replaces the lists used the next time the field is tapped; the current selection and chips
    // stay as they are.
    fun setItems(
        itemsArray: ArrayList<String>,
        itemsIDsArray: ArrayList<String>?
    ) {
        items = itemsArray
        itemsIDs = itemsIDsArray
    }

    @SuppressLint("ResourceType")
    fun clearValues() {
        // Drops references to views, context and data. selectedIDs must still be non-null, since
        // it is read with !! before being nulled. errorMessage and allErrorsForThisField are vals,
        // so they are only emptied.
        multiSelectFieldView = null
        context = null
        rootView = null
        labelText = null
        fieldID = null
        required = null
        description = null

        items?.clear()
        items?.iterator()
        items = null

        itemsIDs?.clear()
        itemsIDs?.iterator()
        itemsIDs = null

        selectedIDs!!.clear()
        selectedIDs!!.iterator()
        selectedIDs = null

        picasso?.shutdown()
        picasso = null

        adapter?.clearValues()
        adapter = null

        errorMessage.clear()
        errorMessage.iterator()

        allErrorsForThisField.clear()
        allErrorsForThisField.iterator()

    }

    fun getField(): View = multiSelectFieldView!!

    // Adds " *" when required is true. A null required, as after clearValues, throws.
    fun setLabel(text: String) {
        if (required!!) {
            multiSelectFieldView!!.tv_multiSelectLabel.text = "$text *"
        } else {
            multiSelectFieldView!!.tv_multiSelectLabel.text = text
        }
    }

    fun getFieldName() = labelText

    // Removes every "*" from the label, so "Colors *" becomes "Colors " with the trailing space
    // kept.
    fun getFloatingLabelText() = multiSelectFieldView!!.tv_multiSelectLabel.text.toString().replace("*", "")

    // Each call with true appends another " *" to the current label text, so two calls give
    // "Colors * *".
    fun setRequired(isRequired: Boolean) {
        if (isRequired) {
            multiSelectFieldView!!.tv_multiSelectLabel.text =
                multiSelectFieldView!!.tv_multiSelectLabel.text.toString() + " *"
        } else {
            multiSelectFieldView!!.tv_multiSelectLabel.text =
                multiSelectFieldView!!.tv_multiSelectLabel.text.toString()
        }
    }

    // Returns false once the view has been cleared; otherwise true only while the clickable
    // container is VISIBLE.
    fun getFieldVisibility(): Boolean {
        return if (multiSelectFieldView != null) multiSelectFieldView!!.cl_multiSelectFieldView != null
                && multiSelectFieldView!!.cl_multiSelectFieldView.visibility == View.VISIBLE
        else false
    }

    private fun setRightIcon(resID: Int) {
        multiSelectFieldView!!.iv_rightImage.setImageResource(resID)
    }

    fun getFieldId(): String?  = fieldID

    // Non-null view of selectedIDs; throws after clearValues.
    fun getSelectedIDs() = selectedIDs!!

    // Appends one chip per value to ll_ShipContainer, without removing existing chips, and appends
    // ids to selectedIDs. For example, values ["A","B"] with ids ["1","2"] add two chips and add 1
    // and 2 to selectedIDs. Chips are drawn only while context is non-null, but the IDs, the
    // validation and the callback run either way.
    fun setValues(
        values: Array<CharSequence>,
        ids: ArrayList<String>? = arrayListOf()
    ) {
        // fieldValues is replaced with this call's values, while the chips are appended.
        fieldValues = values
        if (context != null) {
            for (i in 0 until values.size) {
                val view =
                    LayoutInflater.from(context)?.inflate(R.layout.custum_chip_view, null)
                val ivClear = view?.iv_chipClear
                ivClear?.visibility = View.VISIBLE
                val ivAvatar = view?.riv_avatar
                ivAvatar?.visibility = View.GONE
                val tvText = view?.tv_label
                tvText?.text = values[i].toString()
                ivClear?.setOnClickListener {
                    // The chip's position in ll_ShipContainer is used as its index in selectedIDs.
                    // Chips and selectedIDs must therefore stay in the same order and the same
                    // length, or the wrong ID is removed or removeAt throws. Its value leaves the
                    // shown and the selected values too.
                    selectedIDs!!.removeAt(multiSelectFieldView!!.ll_ShipContainer.indexOfChild(view))
                    // Removes the first value equal to this chip's text from fieldValues.
                    fieldValues = fieldValues.toMutableList().apply { remove(values[i]) }.toTypedArray()
                    selectedValues?.remove(values[i].toString())
                    multiSelectFieldView!!.ll_ShipContainer.removeView(view)
                    // When the last chip goes, a non-empty hint comes back in the description
                    // color, and the flying label returns to 16sp.
                    if (multiSelectFieldView!!.ll_ShipContainer.childCount == 0) {
                        if (hint.isNotEmpty()) {
                            multiSelectFieldView!!.tv_multiSelectLabel.text = hint
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                multiSelectFieldView!!.tv_multiSelectLabel.setTextColor(
                                    context!!.resources.getColor(
                                        R.color.descriptionTextColor,
                                        null
                                    )
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                multiSelectFieldView!!.tv_multiSelectLabel.setTextColor(
                                    context!!.resources.getColor(
                                        R.color.descriptionTextColor
                                    )
                                )
                            }
                        }
                        if (isShowFlyingHint) {
                            multiSelectFieldView!!.tv_multiSelectLabel.textSize = 16f
                        }
                    }
                    // Revalidates against the shortened selectedIDs and reports it, as setValues
                    // does.
                    checkFieldValidations()
                    onSetValue(selectedIDs!!)
                }
                multiSelectFieldView!!.tv_multiSelectLabel.setTextColor(Color.parseColor("#737373"))
                multiSelectFieldView!!.ll_ShipContainer.addView(view)
            }
        }
        // IDs are appended, not replaced, and duplicates are kept.
        if (ids!!.isNotEmpty()) {
            ids.forEach { item ->
                selectedIDs?.add(item)
            }
        }
        // With at least one chip present, the flying label shrinks to 13sp; the chip clear handler
        // and resetField set it back to 16sp.
        if (multiSelectFieldView!!.ll_ShipContainer.childCount > 0) {
            if (isShowFlyingHint) {
                multiSelectFieldView!!.tv_multiSelectLabel.textSize = 13f
            }
        }
        checkFieldValidations()
        onSetValue(selectedIDs!!)
    }

    // Swaps in a new list object. Later dialogs give it to their adapter, but chips and validation
    // are not refreshed.
    fun setSelectedItems(newItemsIds: ArrayList<String>) {
        selectedIDs = newItemsIds
    }

    fun getSelectedItems() = selectedIDs

    fun getFieldValues() = fieldValues

    // Empties the chips, selectedIDs and fieldValues, restores the 16sp label, and reports a new
    // empty list rather than selectedIDs.
    fun resetField() {
        multiSelectFieldView!!.ll_ShipContainer.removeAllViews()
        selectedIDs?.clear()
        fieldValues = arrayOf()
        multiSelectFieldView!!.tv_multiSelectLabel.textSize = 16f
        onSetValue(arrayListOf())
    }

    fun getItems() = items

    fun getItemsID() = itemsIDs

    // Swaps the right icon for the progress bar; the ?. calls make it do nothing once the view is
    // cleared.
    fun showProgressBar() {
        multiSelectFieldView?.iv_rightImage?.visibility = View.GONE
        multiSelectFieldView?.pb_singleSelectField?.visibility = View.VISIBLE
    }

    fun hideField(){
        multiSelectFieldView?.cl_multiSelectFieldView?.visibility = View.GONE
    }

    fun showField(){
        multiSelectFieldView?.cl_multiSelectFieldView?.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        multiSelectFieldView?.pb_singleSelectField?.visibility = View.GONE
        multiSelectFieldView?.iv_rightImage?.visibility = View.VISIBLE
    }

    // Opens the same dialog as a tap, but lists newItems paired with newItemsId instead of items
    // and itemsIDs. When isShowDialogRequired is false, an empty newItems returns without a
    // dialog; when it is true, an empty list still opens one. newItemsId must be at least as long
    // as newItems.
    fun showDialogItems(
        newItems: ArrayList<String>? = arrayListOf(),
        newItemsId: ArrayList<String> = arrayListOf()
    ) {
        if (!isShowDialogRequired) {
            if(newItems!!.isEmpty()) return
        }

        val dialog =
            MaterialDialog(context!!)
                .cornerRadius(10f)
                .customView(R.layout.custom_dialog_layout, null, true, true, false)
        dialog.show()
        val items = arrayListOf<CustomDialogModels>()
        val recyclerView = dialog.getCustomView()
            .findViewById<RecyclerView>(R.id.customDialogRecyclerView)

        val loader =
            dialog.getCustomView().findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator)
        loader.visibility = View.GONE

        if (!isReference) {
            newItems?.forEachIndexed { index, s ->
                items.add(CustomDialogModels(newItemsId[index], s))
            }
            adapter =
                CustomDialogAdapter(
                    customItems = items,
                    userInfoModel = userInfoModel,
                    context = context,
                    selectedItems = selectedIDs,
                    picasso = picasso,
                    selectedValues = selectedValues
                )
            recyclerView?.scheduleLayoutAnimation()
            recyclerView?.layoutManager = LinearLayoutManager(context)
            recyclerView?.adapter = adapter
            dialog.positiveButton(
                text = (context as AppCompatActivity).getString(R.string.select),
                click = {
                    if (adapter?.getCheckedItemsArray()?.isNotEmpty()!!) {
                        multiSelectFieldView!!.ll_ShipContainer.removeAllViews()
                        setValues(adapter?.getValues()!!)
                        it.cancel()
                    }
                }
            )

            val searchView =
                dialog.getCustomView().findViewById<SearchView>(R.id.customDialogSearchView)
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(newText: String?): Boolean {
                    return true
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    searchText = newText
                    handler!!.removeCallbacks(inputFinishChecker!!)
                    lasTextEdit = System.currentTimeMillis()
                    handler!!.postDelayed(inputFinishChecker!!, delay!!)
                    return true
                }
            })
        }
    }

    // filters the list only once typing has paused
    var inputFinishChecker: Runnable? = Runnable {
        // With delay 550 the filter runs when now is later than lasTextEdit + 50. Earlier posts
        // are cancelled on each keystroke, and the surviving run fires 550 ms after the last edit,
        // so the check normally passes.
        if (System.currentTimeMillis() > lasTextEdit!! + delay!! - 500) {
            adapter?.filter(searchText!!)
        }
    }

    // Replaces the callback used by setValues, chip removal and resetField; the default does
    // nothing.
    fun onValueChange(onSetValue: (ArrayList<String>) -> Unit = {}) {
        this.onSetValue = onSetValue
    }

    fun getOtherData() = otherData

    fun getFieldType() = fieldType

    fun getParentData() = parentData

    fun getSelectedValues() = selectedValues

    fun getDynamicFormsErrors() = errorMessage

    fun getDynamicFormsErrorsMessages() = allErrorsForThisField

    // Rebuilds both error lists from validators in order. Unknown names are ignored. For
    // minItemsCount with details "2" and one selected ID, 1 < 2 adds the "at least" message. Count
    // rules need details that parse as an Int, or toInt throws.
    private fun checkFieldValidations() {
        errorMessage.clear()
        allErrorsForThisField.clear()
        for (i in 0 until validators.size) {
            val validationName = validators[i].validationName
            val validationDetails = validators[i].validationDetails
            if (validationName == "required") {
                allErrorsForThisField.add("$validationName-${context?.getString(R.string.isRequiredMessage)}")
                if (getSelectedIDs().isEmpty()) {
                    errorMessage.add(Pair(validationName, context?.getString(R.string.isRequiredMessage) + "\n"))
                }
            }
            if (validationName == "minItemsCount") {
                allErrorsForThisField.add("$validationName-${context?.getString(R.string.mustChooseAtLeast, validationDetails)}")
                if (getSelectedIDs().size < validationDetails!!.toInt()) {
                    errorMessage.add(Pair(validationName, context?.getString(R.string.mustChooseAtLeast, validationDetails) + "\n"))
                }
            }
            if (validationName == "maxItemsCount") {
                allErrorsForThisField.add("$validationName-${context?.getString(R.string.mustChooseNoMore, validationDetails)}")
                if (getSelectedIDs().size > validationDetails!!.toInt()) {
                    errorMessage.add(Pair(validationName, context?.getString(R.string.mustChooseNoMore, validationDetails) + "\n"))
                }
            }
        }
        // Shows the combined failing messages, or hides the error text when every rule passes.
        if (errorMessage.isNotEmpty()) {
            multiSelectFieldView!!.tv_textFieldErrorMessage.text =
                UtilsClass.getDynamicCloudErrorMessage(context!!, errorMessage)
            multiSelectFieldView!!.tv_textFieldErrorMessage.visibility = View.VISIBLE
        } else {
            multiSelectFieldView!!.tv_textFieldErrorMessage.visibility = View.GONE
        }
    }

    // Property-style reads of the getters above, as the form builders (ScreenFields, UtilsClass,
    // CreateScreenFragment) use them.
    @get:JvmName("dynamicFormsErrorsValue") val dynamicFormsErrors get() = getDynamicFormsErrors()
    @get:JvmName("dynamicFormsErrorsMessagesValue") val dynamicFormsErrorsMessages get() = getDynamicFormsErrorsMessages()
    @get:JvmName("fieldValue") val field get() = getField()
    @get:JvmName("fieldIdValue") val fieldId get() = getFieldId()
    @get:JvmName("fieldNameValue") val fieldName get() = getFieldName()
    @get:JvmName("fieldVisibilityValue") val fieldVisibility get() = getFieldVisibility()
    @get:JvmName("floatingLabelTextValue") val floatingLabelText get() = getFloatingLabelText()
    @get:JvmName("itemsIDValue") val itemsID get() = getItemsID()
    // Returns the nullable list, unlike the top-level selectedIDs extension, which throws when it
    // is null.
    @get:JvmName("selectedItemsValue") val selectedItems get() = getSelectedItems()
}

// The non-null getter under the name the form builders read (they import it); the private
// nullable member of the same name stays as it is inside the class.
val MultiSelectField.selectedIDs get() = getSelectedIDs()

package Fields

import Adapters.NFeedAutoCompleteFieldAdapter

import CustomComponent.CustomRecyclerView

import Models.NFeedAutoCompleteFieldModel

import Utils.DownloadImage
import Utils.NFeedFieldTypeEnum
import Utils.UtilsClass

import android.graphics.Color
import android.graphics.drawable.LevelListDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.wang.avi.AVLoadingIndicatorView

import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import mobile.infosysta.com.mobileforjiraservicedeskportal.R

import org.json.JSONArray
import org.json.JSONObject

class NFeedAutoCompleteSelectField : Fragment() {

    private var layout: LinearLayoutManager? = null

    private var nFeedField: Any? = null

    private var nFeedItems: ArrayList<NFeedAutoCompleteFieldModel> = arrayListOf()
    private var nFeedFieldType: NFeedFieldTypeEnum? = null
    private var nFeedItemsAdapter: NFeedAutoCompleteFieldAdapter? = null
    private var stringValues = arrayListOf<String>()
    private var idValues = arrayListOf<String>()
    private var selectedIds = arrayListOf<String>()
    private var fieldParents: JSONArray? = null
    private var projectId: Int = 0
    private var requestTypesID: Int = 0
    private val selectedItems = arrayListOf<NFeedAutoCompleteFieldModel>()
    private var cloudJwtStringHeader = ""
    private var data: JSONObject? = null
    private var globalUser: GlobalVariableClass? = null
    private var fieldsArray: ArrayList<Any> = arrayListOf()

    var lasTextEdit: Long = 0
    val handler: Handler = Handler(Looper.getMainLooper())
    val delay: Long = 1000 //milliseconds
    var searchText = ""

    /**
     * The references tied to the activity are released on detach. Callbacks that run later and use
     * `globalUser!!` will throw.
     */
    override fun onDetach() {
        super.onDetach()
        handler.removeCallbacks(inputFinishChecker)
        layout = null
        globalUser = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(com.infosysta.mobile.mfjsdp.autohall.R.layout.fragment_n_feed_auto_complete_multi_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs right after view creation, because it needs `requireView()` and focuses the
        // search box to open the keyboard.
        initializeSearchHeader()
        // This must run before any fetch, because `getNFeedItems` dereferences `globalUser` with
        // `!!`.
        globalUser = activity?.application as GlobalVariableClass

        //Refresh layout listener initializer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requireView().findViewById<View>(R.id.nFeedAutoCompleteRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.setColorSchemeColors(requireActivity().getColor(com.infosysta.mobile.mfjsdp.autohall.R.color.colorPrimary))
        else
            requireView().findViewById<View>(R.id.nFeedAutoCompleteRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.setColorSchemeColors(Color.parseColor("#5C77C5"))
        requireView().findViewById<View>(R.id.nFeedAutoCompleteRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.setOnRefreshListener {
            getNFeedItems()
        }
        layout = LinearLayoutManager(activity)
        // Options passed in through `newInstance` are shown without a network call. Only an empty
        // list triggers a fetch.
        if (stringValues.isEmpty()) {
            getNFeedItems()
        } else {
            setItems()
        }
    }

    private fun getNFeedItems(searchText: String = "") {
        if (globalUser!!.isCloud) {
            UtilsClass().getNFeedFieldsDataCloud(
                requireActivity() as AppCompatActivity,
                "NFeedAutoCompleteSelectField",
                getCloudBaseUrl(),
                mapOf(
                    globalUser!!.userAuthentication,
                    "Content-Type" to "application/json",
                    "Authorization" to cloudJwtStringHeader
                ),
                { itemObject ->
                    getNFeedItemsSuccess(itemObject)
                }, {
                    getNFeedItemsFail()
                }
            )
        } else {
            UtilsClass().getNFeedFieldsData(
                requireActivity() as AppCompatActivity,
                "NFeedAutoCompleteSelectField",
                "${globalUser!!.baseUrl}/rest/nfeed/3.0/nFeed/field/input/options",
                mapOf(
                    globalUser!!.userAuthentication,
                    "Content-Type" to "application/json"
                ),
                dataString(searchText),
                { itemObject ->
                    getNFeedItemsSuccess(itemObject)
                }, {
                    getNFeedItemsFail()
                }
            )
        }
    }

    /**
     * Return the cloud Url that is used to fetch the NFeed options
     * Various query parameters are added to it
     *
     * @return returns the base url
     */
    private fun getCloudBaseUrl(): String {
        // This assumes `nFeedField` is a SingleSelectField. Any other type causes a
        // ClassCastException when the cloud URL is built.
        return "https://ecc.elements-apps.com/api/items-options/v2/portal/" +
                (nFeedField as SingleSelectField).fieldId +
                "?projectId=" +
                projectId +
                "&ticketTypeId=" +
                requestTypesID +
                getParentIds((nFeedField as SingleSelectField).parentData) +
                "&" + getParentValues((nFeedField as SingleSelectField).parentData)
    }

    /**
     * Get the Parent Values of the Parent ID passed
     *
     * @param directParentData Parent Ids of the Item Field
     * @return Parent Field Values in String in the form "&firstParentId=parentValue,parentValue,..."
     */
    private fun getParentValues(directParentData: JSONArray?): String {
        var parentDataString = ""

        for (i in 0 until directParentData!!.length()) {
            // The first parent id becomes the key and every parent's value follows, comma-joined.
            // For parents [a, b] the result is "&a=valA,valB". The caller also prepends "&", which
            // gives "&&a=valA,valB".
            parentDataString += if (i == 0) {
                "&" + directParentData.getString(i) + "=" + getParentFieldValue(directParentData.getString(i))
            } else {
                "," + (getParentFieldValue(directParentData.getString(i)))
            }
        }
        return parentDataString
    }

    /**
     * Return the Parent Field Selected Value, if no parent exists then
     * The function returns blank string
     *
     * @param parentFieldID Parent Field Id
     * @return Selected Value of the Parent Field, if no field exists then it return blank string
     */
    private fun getParentFieldValue(parentFieldID: String): String {
        // The first field whose id matches wins. A multi-select value is serialized with the
        // list's `toString()`, for example "[x, y]". An unknown id gives "".
        if (fieldsArray.isNotEmpty()) {
            for (i in 0 until fieldsArray.size) {
                if (fieldsArray[i] is SingleSelectField) {
                    if (parentFieldID == (fieldsArray[i] as SingleSelectField).fieldId) {
                        return (fieldsArray[i] as SingleSelectField).selectedValue ?: ""
                    }
                } else if (fieldsArray[i] is MultiSelectField) {
                    if (parentFieldID == (fieldsArray[i] as MultiSelectField).fieldId) {
                        return ((fieldsArray[i] as MultiSelectField).selectedValues.toString())
                    }
                }
            }
        }
        return ""
    }

    private fun getNFeedItemsSuccess(itemObject: JSONObject) {
        // The list is cleared before the UI-thread post, so options from a previous search never
        // mix with new ones. `selectedItems` is not cleared here.
        nFeedItems.clear()
        // The network callback may arrive off the main thread, so the view work is posted to the
        // UI thread. It is skipped if there is no activity.
        activity?.runOnUiThread {
            setItems(itemObject.optJSONArray("options"))
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_nFeedAutoCompleteMultiIndicator).visibility = View.GONE
            requireView().findViewById<View>(R.id.nFeedAutoCompleteRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = false
        }
    }

    /**
     * On failure the spinner and refresh indicator are hidden, and the existing list is kept.
     */
    private fun getNFeedItemsFail() {
        activity?.runOnUiThread {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_nFeedAutoCompleteMultiIndicator).visibility = View.GONE
            requireView().findViewById<View>(R.id.nFeedAutoCompleteRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = false
        }
    }

    /**
     * Both branches build the same request body. `userInput` is added only when there is search
     * text, so an empty search asks for all options.
     */
    private fun dataString(searchText: String): String {
        return when {
            searchText.isEmpty() -> {
                JSONObject()
                    .put("customFieldId", data?.optString("fieldId", ""))
                    .put("view", "EDIT")
                    .put(
                        "fieldContext", JSONObject()
                            .put("isJsd", true)
                            .put("projectKey", projectId)
                            .put("requestTypeId", requestTypesID)
                    )
                    .put(
                        "formData", UtilsClass().getNFeedFormData(fieldParents, fieldsArray)
                    )
                    .toString()
            }
            else -> {
                JSONObject()
                    .put("customFieldId", data?.optString("fieldId", ""))
                    .put("view", "EDIT")
                    .put(
                        "fieldContext", JSONObject()
                            .put("isJsd", true)
                            .put("projectKey", projectId)
                            .put("requestTypeId", requestTypesID)
                    )
                    .put(
                        "formData", UtilsClass().getNFeedFormData(fieldParents, fieldsArray)
                    )
                    .put("userInput", searchText)
                    .toString()
            }
        }
    }

    private fun initializeSearchHeader() {
        requireView().findViewById<View>(R.id.cl_searchMainContainer).findViewById<EditText>(R.id.et_searchView).requestFocus()
        val imm = requireActivity().getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        // Only multi-select needs a submit step. Single-select commits as soon as an item is
        // tapped, through the adapter callback.
        if (nFeedFieldType == NFeedFieldTypeEnum.MultiSelect) {

            //Initialize Submit button and its listener
            requireView().findViewById<View>(R.id.cl_searchMainContainer).findViewById<RelativeLayout>(R.id.rl_submitButton).setOnClickListener {
                // The checked values are written to the field before closing, so the selection is
                // applied while the fragment is still attached.
                selectItem()
                closeFragment()
            }
        } else
            requireView().findViewById<View>(R.id.cl_searchMainContainer).findViewById<RelativeLayout>(R.id.rl_submitButton).visibility = View.GONE

        requireView().findViewById<View>(R.id.cl_searchMainContainer).findViewById<RelativeLayout>(R.id.rl_backButton).setOnClickListener {
            closeFragment()
        }
        requireView().findViewById<View>(R.id.cl_searchMainContainer).findViewById<EditText>(R.id.et_searchView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(searchString: Editable?) {}
            override fun beforeTextChanged(searchString: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(searchString: CharSequence, start: Int, before: Int, count: Int) {
                searchText = searchString.toString()
                handler.removeCallbacks(inputFinishChecker);
                lasTextEdit = System.currentTimeMillis()
                // Clearing the text skips the debounce. On cloud the adapter filter is reset
                // locally; otherwise the unfiltered list is fetched again right away.
                if (searchString == "") {
                    // Cloud options are fetched once and filtered in the adapter. Server instances
                    // send `userInput` to the server so it can filter instead.
                    if (globalUser!!.isCloud) {
                        nFeedItemsAdapter?.filter("")
                    } else {
                        getNFeedItems()
                    }
                } else {
                    // Non-empty input is debounced, so a request or filter runs only once typing
                    // has paused for `delay` ms.
                    handler.postDelayed(inputFinishChecker, delay)
                }
            }
        })
    }

    /**
     * Runnable that is triggered when user stops typing of Keyboard input
     *
     */
    val inputFinishChecker = Runnable {
        // Fires only if no newer edit happened since this runnable was posted. Each edit also
        // removes the pending callback, so the time check is a second guard. With delay 1000, the
        // runnable runs about 1000 ms after the last edit, which passes the 500 ms threshold.
        if ((System.currentTimeMillis() > (lasTextEdit + delay - 500))) {
            if (globalUser!!.isCloud) {
                nFeedItemsAdapter?.filter(searchText)
            } else {
                requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_nFeedAutoCompleteMultiIndicator).visibility = View.VISIBLE
                getNFeedItems(searchText)
            }
        }
    }

    /**
     * Called when the checked items are submitted in the Multi Select NFeed Field
     *
     */
    private fun selectItem() {
        val itemNames = arrayListOf<CharSequence>()
        val itemIds = arrayListOf<String>()
        // Nothing is applied if no adapter has been set, for example when no options have loaded.
        for (checkedItem in nFeedItemsAdapter?.checkedItemsArray ?: return) {
            itemNames.add(
                Html.fromHtml(
                    checkedItem.itemName!!,
                    { source ->
                        getSpanDetails(source, (nFeedField as MultiSelectField).field.findViewById(R.id.tv_multiSelectLabel), checkedItem.itemName!!)
                    },
                    null
                )
            )
            itemIds.add(checkedItem.id!!)
        }
        // setValues only appends, and the checked items include the ones already on the field.
        (nFeedField as MultiSelectField).resetField()
        (nFeedField as MultiSelectField).setValues(itemNames.toTypedArray(), itemIds)
    }

    /**
     * Return the Image icon to be set in the field
     *
     * @param source The Url String of the image to be fetched
     * @param textView The TextView View that will be set the required text
     * @param dataString The String value to be used as text
     * @return Level List Drawable that is to be set into the Text view
     */
    private fun getSpanDetails(source: String, textView: TextView, dataString: String): LevelListDrawable {
        val d = LevelListDrawable()

        var imagePath = ""
        // A relative image source is prefixed with the base URL. A source that already contains
        // the base URL is used as is.
        if (source.indexOf(globalUser!!.baseUrl) == -1)
            imagePath = globalUser!!.baseUrl + ' ' + source
        else
            imagePath = source
        // The download is skipped once the fragment is detached, because `requireContext()` would
        // throw.
        if (context != null) {
            // The drawable is returned empty and filled in asynchronously. The callback resets the
            // text so the view redraws with the loaded image.
            DownloadImage(
                requireContext().resources.displayMetrics.density.toInt(),
                globalUser,
                {
                    val commentText = textView.findViewById<TextView>(R.id.tv_commentText)
                    commentText?.text = dataString
                    textView.refreshDrawableState()
                }).execute(imagePath, d)
        }

        return d
    }

    /**
     * Called when Server calls are successful and items are fetched from the server
     * if any item is already selected then they are shown checked in the Recycler Field List
     */
    private fun setItems(items: JSONArray?) {
        // The items checked or unchecked so far on this screen carry into the new result.
        nFeedItemsAdapter?.let { selectedItems.clear(); selectedItems.addAll(it.checkedItemsArray) }
        items?.let {
            for (i in 0 until items.length()) {
                val jsonObject = items.getJSONObject(i)
                nFeedItems.add(
                    NFeedAutoCompleteFieldModel(
                        jsonObject.optString("id", ""),
                        jsonObject.optString("label", "")
                    )
                )
                if (jsonObject.optBoolean("isSelected", false)) {
                    selectedItems.add(
                        NFeedAutoCompleteFieldModel(
                            jsonObject.optString("id", ""),
                            jsonObject.optString("label", "")
                        )
                    )
                }
                // This rebuilds the adapter on every loop iteration, so the final adapter is the
                // one built after the last option. An empty options array is handled after the loop.
                setAdapterItems(selectedItems)
                // Items already checked in the previous adapter are carried into `selectedItems`
                // if they reappear in the new result. This keeps multi-select checks across
                // searches and refreshes.
                if ((nFeedItemsAdapter as NFeedAutoCompleteFieldAdapter).checkedItemsArray.isNotEmpty()) {
                    for (selectedItemId in 0..((nFeedItemsAdapter as NFeedAutoCompleteFieldAdapter).checkedItemsArray.size) - 1) {
                        if ((jsonObject.optString("id", "")) == (nFeedItemsAdapter as NFeedAutoCompleteFieldAdapter).checkedItemsArray[selectedItemId].id) {
                            val nFeedItem = NFeedAutoCompleteFieldModel(
                                jsonObject.optString("id", ""),
                                jsonObject.optString("label", "")
                            )
                            // The check against duplicates relies on `NFeedAutoCompleteFieldModel`
                            // equality. Without it, the same option would be added again on each
                            // pass.
                            if (selectedItems.indexOf(nFeedItem) == -1) {
                                selectedItems.add(nFeedItem)
                            }
                        }
                    }
                }
            }
        }
        // No options: an adapter over the emptied list replaces the earlier answer's rows.
        if ((items?.length() ?: 0) == 0) setAdapterItems(selectedItems)
    }

    /**
     * Sets the Adapter items into the NFeedItemsAdapter for both types
     * of NFeed components i.e. Single Select and Multi Select
     *
     * @param selectedItems Items that are selected and must be shown checked in the
     * Multi Select field of the NFeed
     */
    private fun setAdapterItems(selectedItems: ArrayList<NFeedAutoCompleteFieldModel>) {
        requireView().findViewById<View>(R.id.nFeedAutoCompleteRecyclerViewLayout).findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.scheduleLayoutAnimation()
        requireView().findViewById<View>(R.id.nFeedAutoCompleteRecyclerViewLayout).findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.layoutManager = layout
        // The adapter receives `nFeedItems` and `selectedItems`. Clearing or appending to those
        // lists later affects what this adapter shows.
        nFeedItemsAdapter = NFeedAutoCompleteFieldAdapter(nFeedItems, requireActivity(), selectedItems, nFeedFieldType, globalUser) {
            when (nFeedFieldType) {
                NFeedFieldTypeEnum.SingleSelect -> {
                    // In single-select mode the tapped item is the first checked item. The
                    // fragment closes right after the value is set.
                    val selectedItem = nFeedItemsAdapter?.checkedItemsArray!![0]
                    (nFeedField as SingleSelectField).setValue(
                        Html.fromHtml(selectedItem.itemName!!,
                            { source ->
                                getSpanDetails(source, (nFeedField as SingleSelectField).field.findViewById(R.id.tv_label), selectedItem.itemName!!)
                            },
                            null
                        ),
                        selectedItem.id!!)
                    closeFragment()
                }
                else -> {
                }
            }
        }
        requireView().findViewById<View>(R.id.nFeedAutoCompleteRecyclerViewLayout).findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.adapter = nFeedItemsAdapter
    }

    /**
     * Called when no Server Calls are needed as values are present locally
     *
     */
    private fun setItems() {
        if (stringValues.isNotEmpty()) {
            for (itemId in idValues.withIndex()) {
                // `idValues` and `stringValues` are paired by index, so `stringValues` must be at
                // least as long as `idValues`.
                nFeedItems.add(NFeedAutoCompleteFieldModel(itemId.value, stringValues[itemId.index]))
                if (selectedIds.isNotEmpty()) {
                    for (selectedItemIds in selectedIds) {
                        if (selectedItemIds == itemId.value)
                            selectedItems.add(NFeedAutoCompleteFieldModel(selectedItemIds, nFeedItems[itemId.index].itemName))
                    }
                }
            }
        }
        setAdapterItems(selectedItems)
    }

    /**
     * Closes the Current Fragment with its Keyboard
     *
     */
    private fun closeFragment() {
        // The keyboard is closed before the fragment is removed, while the activity is still
        // reachable.
        UtilsClass.closeKeyBoard(requireActivity())
        UtilsClass.closeFragment(requireActivity())
    }

    /**
     * Return direct parent ids for cloud
     */
    private fun getParentIds(directParentData: JSONArray?): String {
        var parentData = ""
        // For parents [p1, p2] this builds "&parentIds=p1,p2". It throws if `directParentData` is
        // null, so cloud fields must have parent data.
        for (i in 0 until directParentData!!.length()) {
            parentData += if (i == 0) {
                "&parentIds=" + directParentData.getString(i)
            } else {
                "," + (directParentData.getString(i))
            }
        }
        return parentData
    }

    companion object {
        /**
         * This sets fields directly instead of using arguments, so the state is not kept if the
         * system recreates the fragment.
         */
        fun newInstance(
            fieldType: NFeedFieldTypeEnum,
            textValues: ArrayList<String>,
            idsValues: ArrayList<String>,
            selectedIdsValues: ArrayList<String>,
            field: Any?,
            directParent: JSONArray?,
            jwtString: String,
            projectItemId: Int,
            dataObject: JSONObject,
            requestTypesIDInt: Int,
            fields: ArrayList<Any>
        ) = NFeedAutoCompleteSelectField().apply {
            nFeedFieldType = fieldType
            nFeedField = field
            stringValues = textValues
            idValues = idsValues
            selectedIds = selectedIdsValues
            fieldParents = directParent
            cloudJwtStringHeader = jwtString
            projectId = projectItemId
            data = dataObject
            requestTypesID = requestTypesIDInt
            fieldsArray = fields
        }
    }
}

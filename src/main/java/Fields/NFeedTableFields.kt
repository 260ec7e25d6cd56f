/*
 * A Fragment that lists table rows for a field, with each row keyed by an id and shown as a small
 * view of column-name/value pairs built from a JSON object. Rows whose id appears in the
 * preselected list also go to the adapter as selected. newInstance packs the arguments into a
 * Bundle, and onCreate unpacks them. onViewCreated then sets up the header, creates the layout
 * manager and builds the rows, in that order, because setAdapterItems assigns that layout manager.
 * The header's action button is only wired up for TableMultiSelect.
 */
package Fields

import Adapters.NFeedTableFieldAdapter

import CustomComponent.CustomRecyclerView

import Models.NFeedTableAutoCompleteModel

import Utils.NFeedFieldTypeEnum
import Utils.UtilsClass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.balysv.materialripple.MaterialRippleLayout
import com.infosysta.mobile.mfjsdp.autohall.R

import org.jetbrains.anko.include
import org.json.JSONObject

class NFeedTableFields : Fragment() {

    private var title = ""
    private var nFeedFieldType: NFeedFieldTypeEnum? = null
    private var valuesObject: JSONObject? = null
    /**
     * Holds one model per entry of idValues, in the same order; setItems clears it and rebuilds it
     * on every call.
     */
    private var nFeedItems: ArrayList<NFeedTableAutoCompleteModel>? = arrayListOf()
    private var idValues: ArrayList<String> = arrayListOf()
    private var selectedIds = arrayListOf<String>()
    private var layout: LinearLayoutManager? = null
    private val selectedItems = arrayListOf<NFeedTableAutoCompleteModel>()
    private var nFeedTableItemsAdapter: NFeedTableFieldAdapter? = null
    private var nFeedField: Any? = null

    /**
     * The layout manager is dropped on detach and recreated in the next onViewCreated.
     */
    override fun onDetach() {
        super.onDetach()
        layout = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = requireArguments().getString("title", "")
        // The value is null if the key is absent.
        nFeedFieldType = requireArguments().getSerializable("nFeedFieldType") as NFeedFieldTypeEnum?
        valuesObject = requireArguments().getString("valuesObject")?.let { JSONObject(it) }
        // Both id lists must be in the arguments, or !! throws; newInstance always puts them
        // because its list parameters are non-null.
        idValues = requireArguments().getStringArrayList("idValues")!!
        selectedIds = requireArguments().getStringArrayList("selectedIds")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_n_feed_table_fields, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeSearchHeader()
        // This must run before setItems, since setAdapterItems hands this manager to the
        // RecyclerView.
        layout = LinearLayoutManager(activity)
        setItems()
    }

    private fun initializeSearchHeader() {
        requireView().findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text = title
        // For TableMultiSelect, both the action icon and its ripple wrapper run selectItem and
        // then close. Other types hide both views.
        if (nFeedFieldType == NFeedFieldTypeEnum.TableMultiSelect) {
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action)
                .setOnClickListener {
                    selectItem()
                    closeFragment()
                }

            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple)
                .setOnClickListener {
                    selectItem()
                    closeFragment()
                }

        } else {
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).visibility = View.GONE
            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple)
                .visibility = View.GONE
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).removeCallbacks() {}
            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple)
                .removeCallbacks() {}
        }

        // The back icon and its ripple wrapper both close the screen.
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            closeFragment()
        }

        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple)
            .setOnClickListener {
                closeFragment()
            }
    }

    private fun closeFragment() {
        // Closing is delegated to UtilsClass with the host activity.
        UtilsClass.closeFragment(requireActivity())
    }

    private fun setItems() {
        selectedItems.clear()
        nFeedItems?.clear()
        // Expected shape: "columnNames" is an array of header strings, and "options" is an array
        // of objects, each with a "values" array. options[index] belongs to idValues[index], and
        // values[currentIndex] belongs to columnNames[currentIndex]. If columnNames is non-empty,
        // options must exist and hold at least as many entries as idValues, or the !! or
        // getJSONObject throws.
        var columnNames = valuesObject?.optJSONArray("columnNames")
        var options = valuesObject?.optJSONArray("options")
        idValues.forEachIndexed { index, s ->
            // Each id gets its own container view holding that row's columns.
            var view = LayoutInflater.from(context).inflate(R.layout.column_container_layout, null, false)
            if (columnNames != null) {
                if (columnNames.length() > 0) {
                    for (currentIndex in 0..columnNames.length() - 1) {
                        var option = options!!.getJSONObject(index)
                        var values = option.optJSONArray("values")!!
                        var currentItem = values.getString(currentIndex)
                        // Empty cells are skipped. For example, columnNames ["A","B"] with values
                        // ["x",""] shows only the pair A / x.
                        if (currentItem.isNotEmpty()) {
                            view.findViewById<LinearLayout>(R.id.ll_columnContainer)
                                .include<ViewGroup>(R.layout.column_text_layout) {
                                    findViewById<TextView>(R.id.tv_leftText).text = columnNames.getString(currentIndex)
                                    findViewById<TextView>(R.id.tv_value).text = currentItem
                                }

                        }
                    }
                }
            }
            // Each row is added even when no columns were built, leaving an empty container view.
            nFeedItems?.add(NFeedTableAutoCompleteModel(idValues[index], view))
            // A selected model reuses the row's own view object. An id listed twice in selectedIds
            // produces two selected entries.
            if (selectedIds.isNotEmpty()) {
                for (currentIndex in 0..selectedIds.size - 1) {
                    if (selectedIds[currentIndex] == idValues[index]) {
                        selectedItems.add(NFeedTableAutoCompleteModel(selectedIds[currentIndex], view))
                    }
                }
            }

        }

        // The field is passed in; the parameter of setAdapterItems shadows it by name.
        setAdapterItems(selectedItems)
    }

    private fun setAdapterItems(selectedItems: ArrayList<NFeedTableAutoCompleteModel>) {
        // The layout animation is scheduled before the adapter is attached, so the rows animate in
        // when first laid out.
        requireView().findViewById<CustomRecyclerView>(R.id.nFeedTableRecyclerViewLayout).scheduleLayoutAnimation()
        requireView().findViewById<CustomRecyclerView>(R.id.nFeedTableRecyclerViewLayout).layoutManager = layout
        nFeedTableItemsAdapter =
            NFeedTableFieldAdapter(nFeedItems, requireActivity(), selectedItems, this.nFeedFieldType)
        requireView().findViewById<CustomRecyclerView>(R.id.nFeedTableRecyclerViewLayout).adapter =
            nFeedTableItemsAdapter
    }

    private fun selectItem() {

    }


    companion object {

        /**
         * Arguments go into a Bundle, so a fragment rebuilt by the system gets them back in
         * onCreate; only the field object stays a plain field.
         */
        fun newInstance(
            screenTitle: String,
            fieldType: NFeedFieldTypeEnum,
            textValues: JSONObject?,
            idsValues: ArrayList<String>,
            selectedIdsValues: ArrayList<String>,
            field: Any?
        ) = NFeedTableFields().apply {
            arguments = Bundle().apply {
                putString("title", screenTitle)
                putSerializable("nFeedFieldType", fieldType)
                putString("valuesObject", textValues?.toString())
                putStringArrayList("idValues", idsValues)
                putStringArrayList("selectedIds", selectedIdsValues)
            }
            // nFeedField is set on the new instance directly, after arguments has been assigned.
            nFeedField = field
        }
    }
}

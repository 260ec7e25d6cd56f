/*
 * Decides what a tap on an NFeed single-select field does. After calling ScreenFields.onClick it
 * checks, in order, three branches. First, it opens the auto-complete picker for loaded items.
 * Second, it opens the table picker for a TableSingleSelect with a data object. Otherwise it shows
 * a "no items" or "loading" toast, or opens the picker anyway. Each branch that opens a screen
 * returns, so at most one screen or toast appears per tap.
 */
package Utils

import Fields.NFeedAutoCompleteSelectField
import Fields.NFeedTableFields
import Fields.SingleSelectField
import Fields.selectedID

import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.infosysta.mobile.mfjsdp.autohall.R

import kotlin.jvm.internal.Ref

import org.json.JSONArray
import org.json.JSONObject

/**
 * field, isLoadingData and dataObject are Ref holders, so each tap reads their current values
 * rather than the values present at construction.
 */
internal class NFeedSingleSelectFieldClickHandler(
    private val screenFields: ScreenFields,
    private val nFeedFieldTypeEnum: NFeedFieldTypeEnum,
    private val field: Ref.ObjectRef<SingleSelectField?>,
    private val isAutoComplete: Boolean,
    private val isLoadingData: Ref.BooleanRef,
    private val directParent: JSONArray?,
    private val projectId: Int?,
    private val data: JSONObject?,
    private val dataObject: Ref.ObjectRef<JSONObject?>
) : () -> Unit {
    override fun invoke() {
        screenFields.onClick()
        // Items already loaded: open the auto-complete picker as a plain single select
        if (nFeedFieldTypeEnum != NFeedFieldTypeEnum.TableSingleSelect && field.element!!.items!!.isNotEmpty()) {
            // The type passed is forced to SingleSelect, not the field's own type. If loading is
            // still in progress, control falls through to the later checks.
            if (isAutoComplete && !isLoadingData.element) {
                UtilsClass.fragmentTransactions(
                    screenFields.activity!! as AppCompatActivity,
                    NFeedAutoCompleteSelectField.newInstance(
                        NFeedFieldTypeEnum.SingleSelect,
                        field.element!!.items!!,
                        field.element!!.itemsID!!,
                        arrayListOf(field.element!!.selectedID),
                        field.element,
                        directParent,
                        screenFields.jwtString,
                        projectId!!,
                        data!!,
                        screenFields.requestTypesID,
                        screenFields.fieldsArray!!
                    )
                )
                // Returning here keeps the final branch from opening a second picker.
                return
            }
        }
        // Only TableSingleSelect reaches this branch, and only once its data object has been set.
        if (dataObject.element != null && isAutoComplete && nFeedFieldTypeEnum == NFeedFieldTypeEnum.TableSingleSelect) {
            if (!isLoadingData.element) {
                // getLabelText(data) must return non-null here, or the !! throws.
                UtilsClass.fragmentTransactions(
                    screenFields.activity!! as AppCompatActivity,
                    NFeedTableFields.newInstance(
                        screenFields.getLabelText(data)!!,
                        nFeedFieldTypeEnum,
                        dataObject.element,
                        field.element!!.itemsID!!,
                        arrayListOf(field.element!!.selectedID),
                        field.element
                    )
                )
                // Returning stops the fallback checks from also firing for a table field.
                return
            }
        }
        // Reached whenever the field is not auto-complete and not loading; a non-auto-complete
        // field that is loading shows nothing.
        if (!isAutoComplete && !isLoadingData.element) {
            Toast.makeText(
                screenFields.activity,
                screenFields.activity?.getString(R.string.noItemsYet),
                Toast.LENGTH_SHORT
            ).show()
        } else if (isAutoComplete && !isLoadingData.element) {
            // This branch handles a TableSingleSelect with no data object, or a field with an
            // empty items list, and passes the field's own type. projectId and data must be
            // non-null, or the !! throws.
            UtilsClass.fragmentTransactions(
                screenFields.activity!! as AppCompatActivity,
                NFeedAutoCompleteSelectField.newInstance(
                    nFeedFieldTypeEnum,
                    field.element!!.items!!,
                    field.element!!.itemsID!!,
                    arrayListOf(field.element!!.selectedID),
                    field.element,
                    directParent,
                    screenFields.jwtString,
                    projectId!!,
                    data!!,
                    screenFields.requestTypesID,
                    screenFields.fieldsArray!!
                )
            )
        } else if (isAutoComplete && isLoadingData.element) {
            // Shown only for auto-complete fields whose data is still loading.
            Toast.makeText(
                screenFields.activity,
                screenFields.activity?.getString(R.string.itemsAreLoading),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}

/*
 * Click handler for an NFeed multi-select field. It runs the shared screenFields.onClick first. It
 * then chooses between an autocomplete picker screen, a table screen and a toast, based on the
 * field type, whether items are loaded, the isAutoComplete flag and the loading flag. Ref holders
 * are used so each click reads the field, the dataObject and the loading state as they are at
 * click time, not when the handler was built.
 */
package Utils

import Fields.NFeedAutoCompleteSelectField
import Fields.NFeedTableFields
import Fields.MultiSelectField
import Fields.selectedIDs

import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.infosysta.mobile.mfjsdp.autohall.R

import kotlin.jvm.internal.Ref

import org.json.JSONObject

class ScreenFieldsNFeedMultiSelectFieldClick (
    private val screenFields: ScreenFields,
    private val nFeedFieldTypeEnum: NFeedFieldTypeEnum,
    private val field: Ref.ObjectRef<MultiSelectField?>,
    private val isAutoComplete: Boolean,
    private val isLoadingData: Ref.BooleanRef,
    private val projectId: Int?,
    private val data: JSONObject,
    private val dataObject: Ref.ObjectRef<JSONObject?>
): () -> Unit{
    override fun invoke() {
        screenFields.onClick.invoke();
        // If the type is TableSingleSelect, the check stops here. For any other type,
        // field.element!! and items!! throw if the field or its items are still null.
        if (nFeedFieldTypeEnum != NFeedFieldTypeEnum.TableSingleSelect &&
            field.element!!.items!!.isNotEmpty() &&
            isAutoComplete && !isLoadingData.element
        ) {
            // This always opens the picker as MultiSelect, whatever type the caller passed.
            // projectId!! throws if it is null.
            UtilsClass.fragmentTransactions(
                screenFields.activity!! as AppCompatActivity,
                NFeedAutoCompleteSelectField.newInstance(
                    NFeedFieldTypeEnum.MultiSelect,
                    field.element!!.items!!,
                    field.element!!.itemsID!!,
                    field.element!!.selectedIDs,
                    field.element,
                    null,
                    screenFields.jwtString,
                    projectId!!,
                    data,
                    screenFields.requestTypesID,
                    screenFields.fieldsArray!!
                )
            )
        } else {
            // The table screen opens only for TableMultiSelect, and only once dataObject has been
            // loaded.
            if (dataObject.element != null && isAutoComplete &&
                nFeedFieldTypeEnum == NFeedFieldTypeEnum.TableMultiSelect &&
                !isLoadingData.element
            ) {
                UtilsClass.fragmentTransactions(
                    screenFields.activity!! as AppCompatActivity,
                    NFeedTableFields.newInstance(
                        screenFields.getLabelText(data)!!,
                        nFeedFieldTypeEnum,
                        dataObject.element,
                        field.element!!.itemsID!!,
                        field.element!!.selectedIDs,
                        field.element
                    )
                )
            } else {
                // These are the remaining cases. For example, an autocomplete field with an empty
                // item list that is not loading reaches the second branch and opens the picker
                // with the caller's own type. A non-autocomplete field that is still loading
                // matches no branch, so the click does nothing.
                if (!isAutoComplete && !isLoadingData.element) {
                    Toast.makeText(screenFields.activity, screenFields.activity?.getString(R.string.noItemsYet), Toast.LENGTH_SHORT).show();
                } else if (isAutoComplete && !isLoadingData.element) {
                    UtilsClass.fragmentTransactions(
                        screenFields.activity!! as AppCompatActivity,
                        NFeedAutoCompleteSelectField.newInstance(
                            nFeedFieldTypeEnum,
                            field.element!!.items!!,
                            field.element!!.itemsID!!,
                            field.element!!.selectedIDs,
                            field.element,
                            null,
                            screenFields.jwtString,
                            projectId!!,
                            data,
                            screenFields.requestTypesID,
                            screenFields.fieldsArray!!
                        )
                    )
                } else if (isAutoComplete && isLoadingData.element) {
                    // The user is told that the items are still loading, and no screen opens.
                    Toast.makeText(screenFields.activity, screenFields.activity?.getString(R.string.itemsAreLoading), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

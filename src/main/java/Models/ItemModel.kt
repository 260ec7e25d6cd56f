package Models

/**
 * A selectable row of the request filter dialogs. titleId is the id of the section (for example
 * the portal) the row belongs to; isChecked follows the row's check box.
 */
class ItemModel(
        val itemId: Int,
        val itemDisplayValue: String,
        val itemAvatar: String,
        val titleId: Int = 0
) {
    /**
     * Starts unchecked on every new row. The dialog sets it from the check box.
     */
    var isChecked: Boolean = false
}

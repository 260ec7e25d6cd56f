package Models

/**
 * One nFeed option. A data class: selected options are found again by equality.
 */
data class NFeedAutoCompleteFieldModel(
        val id: String?,
        val itemName: String?
)

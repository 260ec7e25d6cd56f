package Utils

/**
 * How an nFeed field is drawn and how many values it takes: a plain or auto-complete select, a
 * table select, or a multi-level (dependent lists) select.
 */
enum class NFeedFieldTypeEnum {
    /**
     * The Single kinds take one value and the Multi kinds several.
     */
    SingleSelect,
    MultiSelect,
    AutoComplete,
    TableSingleSelect,
    TableMultiSelect,
    MultiLevelSingleSelect,
    MultiLevelMultiSelect
}

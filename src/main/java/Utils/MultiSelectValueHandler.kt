package Utils

/**
 * Value listener for a multi-select field whose selection triggers nothing else: the field keeps
 * its own selected ids, so there is nothing to do here.
 */
object MultiSelectValueHandler : (ArrayList<String>) -> Unit {
    /**
     * Empty on purpose. Being an object, one instance serves every field.
     */
    override fun invoke(selectedIds: ArrayList<String>) {
    }
}

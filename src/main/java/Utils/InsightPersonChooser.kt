package Utils

import Models.PersonModel

/**
 * Click on an Insight object in the picker list: adds its chip, then empties the shared list so
 * the next search starts from nothing.
 */
class InsightPersonChooser(
    private val addChip: (String, String, String) -> Unit,
    private val persons: ArrayList<PersonModel>
) : (PersonModel) -> Unit {
    override fun invoke(person: PersonModel) {
        addChip(person.userId, person.userName, person.userAvatar)
        // Cleared after addChip has read the person. The picker shares this list and sees it
        // empty.
        persons.clear()
    }
}

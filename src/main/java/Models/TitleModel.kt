package Models

/**
 * A title row of the filter dialogs; titleSubtext carries an extra key (for example "org-7").
 */
class TitleModel(
        val titleId: String,
        val titleText: String,
        val titleSubtext: String = ""
)

package Models

import android.app.Application

/**
 * A user found by the request participants search. globalUser is the app's application object and
 * utilsClass the UtilsClass that ran the search; isChecked follows the row's check box.
 */
class ParticipantModel(
        val globalUser: Application?,
        val name: String,
        val key: String,
        val displayName: String,
        val emailAddress: String,
        val avatarUrls: String,
        var isChecked: Boolean,
        val utilsClass: Any
)

/*
 * Success callback for a user search that turns the result into PersonModel entries in the shared
 * persons list, then shows that list in the dialog. It accepts either a bare JSON array of users
 * or an object holding a "users" array, and the two shapes use different keys for id and avatar.
 * List building runs on the calling thread; the RecyclerView binding and hiding the indicator run
 * on the UI thread. Choosing a person hands its id, name and avatar to addChip. On any exception
 * the error is logged and the indicator is still hidden.
 */
package Utils

import Adapters.PersonAdapter
import Models.PersonModel
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.wang.avi.AVLoadingIndicatorView
import org.json.JSONArray
import org.json.JSONObject

internal class ScreenFieldsSearchUsersSuccess(
	private val selectedId: Any?,
	private val persons: ArrayList<PersonModel>,
	private val fields: ScreenFields,
	private val dialog: MaterialDialog,
	private val addChip: (String, String, String) -> Unit
) : (Any) -> Unit {
	override operator fun invoke(it: Any) {
		try {
			// The array shape reads "id" and "avatar", while the object shape below reads
			// "accountId" and "avatarUrl".
			if (it is JSONArray) {
				for (j in 0 until it.length()) {
					val obj = it.getJSONObject(j)
					// Keep users whose id differs from the selected one, or who are not in the selected list
					if (!((selectedId is String && selectedId != obj.optString("id", "")) ||
								(selectedId is ArrayList<*> && !selectedId.any { element -> element == obj.optString("id", "") })))
						// If selectedId is null or neither a String nor an ArrayList, both tests
						// fail and every user is skipped; with selectedId "u1", a user whose id is
						// "u1" is skipped.
						continue
					val id = obj.optString("id", "")
					val displayName = obj.optString("displayName", "")
					val emailAddress = obj.optString("emailAddress", "")
					val avatar = obj.optString("avatar", "")
					val personModel = PersonModel(id, displayName, emailAddress, avatar)
					// persons is not cleared first, so new matches are added after whatever the
					// list already holds.
					persons.add(personModel)
				}
			} else if (it is JSONObject) {
				// A missing or non-array "users" value gives null, so nothing is added.
				val users = it.optJSONArray("users")
				if (users != null) {
					for (k in 0 until users.length()) {
						val obj = users.getJSONObject(k)
						// Keep users whose id differs from the selected one, or who are not in the selected list
						if (!((selectedId is String && selectedId != obj.optString("accountId", "")) ||
									(selectedId is ArrayList<*> && !selectedId.any { element -> element == obj.optString("accountId", "") })))
							continue
						val id = obj.optString("accountId", "")
						val displayName = obj.optString("displayName", "")
						val emailAddress = obj.optString("emailAddress", "")
						val avatar = obj.optString("avatarUrl", "")
						val personModel = PersonModel(id, displayName, emailAddress, avatar)
						persons.add(personModel)
					}
				}
			}

			(fields.activity as AppCompatActivity).runOnUiThread {
				val recyclerView = dialog.getCustomView().findViewById<RecyclerView>(R.id.userPickerRecyclerView)
				recyclerView.scheduleLayoutAnimation()
				recyclerView.layoutManager = LinearLayoutManager(fields.activity)
				recyclerView.adapter = PersonAdapter(
					fields.activity,
					fields.userInfoModel,
					persons,
					fields.picasso
				) {
					addChip(it.userId, it.userName, it.userAvatar)
					// The adapter was given this same list, so a pick empties its backing data.
					persons.clear()
				}

				val aiv = dialog.getCustomView().findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator)
				aiv.hide()
			}
		} catch (e: Exception) {
			// Logged by both UtilsClass.writeLogs and LogFileClass below.
			UtilsClass.writeLogs(fields.activity, "", "searchUsers", null, false, null, e)
			(fields.activity as AppCompatActivity).runOnUiThread {
				val aiv = dialog.getCustomView().findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator)
				aiv.hide()
			}
			LogFileClass(fields.activity).apply {
				error("======> searchUsers Exception")
				exception(e)
				error("======> searchUsers Exception")
			}
		}
	}
}

/*
 * Turns a participant-search response into a selectable list inside the share dialog, then sends
 * the chosen entries to the server. invoke parses the JSON array on the calling thread and appends
 * each entry to the passed-in participants list. It then switches to the UI thread to bind an
 * adapter and attach a submit handler to the dialog. On submit, the checked items are split into
 * organisation ids and user identifiers and sent in a PUT request. Both outcomes of that request
 * run onFinish and cancel the dialog, and a failure also shows an alert.
 */
package Utils

import Adapters.ShareParticipantsDialogAdapter
import Models.ShareWithParticipantsModel
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.infosysta.mobile.mfjsdp.autohall.R
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lambda class for handling "Search participants"
 */
internal class ParticipantsResponseHandler(
    private val participants: ArrayList<ShareWithParticipantsModel>,
    private val uc: UtilsClass,
    private val globalUser: GlobalVariableClass,
    private val shareWithParticipantsArray: ArrayList<Any>?,
    private val picasso: Picasso,
    private val recyclerView: RecyclerView?,
    private val dialog: MaterialDialog,
    private val indicator: AVLoadingIndicatorView,
    private val onProgress: () -> Unit,
    private val requestId: String,
    private val onFinish: () -> Unit

) : (Any) -> Unit {
    /**
     * Any failure here, including a payload that is not a JSONArray, is caught below, which logs
     * it and hides the loading indicator.
     */
    override fun invoke(it: Any) {
        try {
            // A non-array response throws ClassCastException at this cast, so nothing is added to
            // the list.
            val item = it as JSONArray
            for (i in 0 until item.length()) {
                val search = item.getJSONObject(i)
                // The participants list is appended to, never cleared, so the adapter shows its
                // earlier contents plus these results.
                val id = uc.getID(search)
                participants.add(
                    ShareWithParticipantsModel(
                        id,
                        search.optString("displayName", ""), search.optString("avatar", "")
                    )
                )
            }
            // Views and dialog buttons may only be touched on the main thread, while parsing above
            // may run on a background thread.
            uc.context!!.runOnUiThread {
                val adapter = ShareParticipantsDialogAdapter(
                    participants,
                    globalUser,
                    uc.context,
                    shareWithParticipantsArray,
                    picasso
                )

                recyclerView?.scheduleLayoutAnimation()
                recyclerView?.layoutManager = LinearLayoutManager(uc.context)
                recyclerView?.adapter = adapter
                // Replaces the submit action on each invocation, so the button always reads the
                // checked items of the latest adapter.
                dialog.positiveButton(text = uc.context!!.getString(R.string.submit)) { dialog ->
                    val checked = adapter.checkedItemsArray
                    // When checked is null, submit does nothing and the dialog stays open.
                    if (checked != null) {
                        if (checked.size > 0) {
                            onProgress()
                            dialog.dismiss()
                            val usernames = ArrayList<String>()
                            val organisationIds = ArrayList<Int>()
                            // Int entries are organisation ids and all other entries are cast to
                            // String, so for [5, "u1"] organisationIds becomes [5] and usernames
                            // becomes ["u1"].
                            for (i in 0 until checked.size) {
                                if (checked[i] is Int) {
                                    organisationIds.add(checked[i] as Int)
                                } else {
                                    val username = checked[i] as String
                                    usernames.add(username)
                                }
                            }

                            // Server mode PUTs to the participants "share" path with the strings
                            // under "usernames", and cloud mode PUTs to the "add" path under
                            // "accountIds". Both bodies also carry "organisationIds", so [5, "u1"]
                            // becomes {"usernames":["u1"],"organisationIds":[5]}.
                            @Suppress("RECEIVER_NULL_TO_EXTENSION_PROPERTY")
                            uc.doPromise(
                                uc.context!!,
                                mapOf(
                                    globalUser.userAuthentication,
                                    "Content-Type" to "application/json"
                                ),
                                fileName = "ShareWithParticipantsAdapter",
                                url = if (!globalUser.isCloud) {
                                    "${globalUser.baseUrl}/rest/servicedesk/1/customer/participants/$requestId/share"
                                } else {
                                    "${globalUser.baseUrl}/rest/servicedesk/1/customer/participants/$requestId/add"
                                },
                                method = "PUT",
                                dataBodyString = JSONObject()
                                    .put(
                                        if (!globalUser.isCloud)
                                            "usernames" else "accountIds",
                                        JSONArray(
                                            usernames
                                        )
                                    )
                                    .put(
                                        "organisationIds",
                                        JSONArray(
                                            organisationIds
                                        )
                                    )
                                    .toString()
                            )
                                .success {
                                    // The success callback also has to switch to the main thread
                                    // before it can close the dialog.
                                    uc.context!!.runOnUiThread {
                                        onFinish()
                                        this.dialog.cancel()
                                    }
                                }.fail {
                                    // The failure path runs the same onFinish and cancel steps as
                                    // success before it builds the alert.
                                    uc.context!!.runOnUiThread {
                                        onFinish()
                                        this.dialog.cancel()
                                        val materialDialog = MaterialDialog(uc.context as AppCompatActivity)
                                            .cornerRadius(10f)
                                            .title(R.string.alert)
                                        // The error text is resolved off the UI thread
                                        materialDialog.doAsync {
                                            val errorText = UtilsClass.getErrorData(
                                                materialDialog.context,
                                                it,
                                                R.string.unableToConnect
                                            )
                                            // show() runs right after this background task starts,
                                            // so the alert can appear with only its title until
                                            // the message arrives.
                                            uiThread {
                                                materialDialog.message(
                                                    text = errorText
                                                )
                                            }
                                        }
                                        materialDialog.positiveButton(R.string.ok)

                                        materialDialog.show()
                                    }
                                }

                        } else {
                            // When nothing is checked, the dialog stays open and only a short
                            // toast is shown.
                            Toast.makeText(uc.context, uc.context!!.getString(R.string.noItemsSelected), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                // The indicator is hidden once the list and submit button are ready, and this
                // happens whether or not the list is empty.
                indicator.visibility = View.GONE
            }
        } catch (e: Exception) {
            // The exception is written both through writeLogs and to the log file, wrapped between
            // matching marker lines.
            UtilsClass.writeLogs(uc.context, "", "searchRequestParticipants", exception = e)
            val logFile = LogFileClass(uc.context)
            logFile.error("======> searchRequestParticipants Exception")
            logFile.exception(e)
            logFile.error("======> searchRequestParticipants Exception")
            uc.context!!.runOnUiThread {
                indicator.visibility = View.GONE
            }
        }
    }
}

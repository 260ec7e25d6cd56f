package Utils

import Models.TransitionModel
import Models.UserInfoModel
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.SearchView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.github.kittinunf.fuel.core.Response
import com.infosysta.mobile.mfjsdp.autohall.R
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import org.json.JSONArray
import org.json.JSONObject

/**
 * Helper for portal request screens. The activity given here is only used through the
 * force-unwraps in searchRequestParticipants. Callers that build it with no arguments may use only
 * methods that take their own activity.
 */
class UtilsClass(val context: FragmentActivity? = null) {

    /**
     * Fills the participant dialog's list from a server search on searchText. Only the fail path
     * hides aivIndicator; on success the indicator is left to the adapter or the callers.
     */
    fun searchRequestParticipants(
        dialog: MaterialDialog, searchText: String, requestId: String, globalUser: GlobalVariableClass?,
        shareWithParticipantsArray: ArrayList<Any?>?,
        picasso: Picasso?,
        onProgress: () -> Unit = {},
        onFinish: () -> Unit = {}
    ) {
        val fileName = "searchRequestParticipants"
        val list = ArrayList<Any?>()

        val recyclerView: RecyclerView =
            dialog.getCustomView().findViewById(R.id.customDialogRecyclerView)
        val aivIndicator: AVLoadingIndicatorView =
            dialog.getCustomView().findViewById(R.id.aiv_indicator)

        // The header map holds just the user's authentication pair, and the result is read as a
        // JSON array. A null context or globalUser throws here before any request is sent.
        doPromise(
            context!!,
            mapOf(globalUser!!.userAuthentication),
            fileName,
            "${globalUser.baseUrl}/rest/servicedesk/1/customer/participants/$requestId/search?q=$searchText",
            "GET",
            "array"
        ).success { result ->
            if (result.toString() != "[]") {
                // Every field is read with toString(), so a missing key comes through as text
                // rather than null.
                for (i in result as JSONArray) {
                    list.add(
                        ParticipantModel(
                            globalUser,
                            i["name"].toString(),
                            i["key"].toString(),
                            i["displayName"].toString(),
                            i["emailAddress"].toString(),
                            i["avatarUrls"].toString(),
                            false,
                            this
                        )
                    )
                }

                // The promise callbacks may run off the main thread, so all view changes are
                // posted to the UI thread.
                context.runOnUiThread {
                    recyclerView.apply {
                        adapter = ShareWithParticipantsRecyclerViewAdapter(
                            this@UtilsClass,
                            context,
                            picasso,
                            list,
                            shareWithParticipantsArray,
                            onProgress,
                            onFinish,
                            dialog
                        )
                        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
                        // Each search adds one more divider decoration to the same RecyclerView.
                        // After several searches the dividers stack up.
                        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                    }
                }
            } else {
                context.runOnUiThread {
                    recyclerView.apply {
                        adapter = ShareWithParticipantsRecyclerViewAdapter(
                            this@UtilsClass,
                            context,
                            picasso,
                            list,
                            shareWithParticipantsArray,
                            onProgress,
                            onFinish,
                            dialog
                        )
                        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
                        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                    }
                }
            }
        }
            .fail {
                context.runOnUiThread {
                    aivIndicator.visibility = View.GONE
                }
            }
    }

    // Numeric id when present, otherwise the id as a string.
    fun getID(item: JSONObject): Any {
        // When the id is absent or non-numeric, optInt returns 0 and the string form is used. An
        // id that really is 0 also falls through to the string branch, so it comes back as "0" and
        // not as the number 0.
        return if (item.optInt("id", 0) != 0) {
            item.optInt("id", 0)
        } else {
            item.optString("id")
        }
    }

    /**
     * Opens a dialog listing the issue's transitions. A licence check runs first, and the
     * transitions are only fetched if it passes. Either failure dismisses the dialog and shows a
     * toast.
     */
    fun transitionDialog(
        activity: FragmentActivity,
        userInfoModel: UserInfoModel,
        issueId: String,
        onItemClick: (TransitionModel, String) -> Unit
    ) {
        val dialog = MaterialDialog(activity).show {
            cornerRadius(10f)
            customView(R.layout.transition_dialog_layout)
        }

        val recyclerView: RecyclerView =
            dialog.getCustomView().findViewById(R.id.rv_transitions)
        val aivIndicator: AVLoadingIndicatorView =
            dialog.getCustomView().findViewById(R.id.aiv_indicator)

        val list = ArrayList<TransitionModel?>()
        aivIndicator.visibility = View.VISIBLE
        // Two Room builders point at the same "user_info" database. One is passed to the licence
        // check's dao, and one is built inside the success callback for the TransitionModels.
        UtilsClass(activity).checkLicence(

            fun() {
                val db: AppDatabase =
                    Room.databaseBuilder(activity, AppDatabase::class.java, "user_info")
                        .build()

                UtilsClass(activity).getTransitionData(activity, userInfoModel, issueId, {
                    // Only works where the promise's optJSONArray result can be iterated as
                    // JSONObjects. A missing "values" array is handled by that helper and not
                    // here.
                    for (item in it.optJSONArray("values")) {
                        // Uses the summary field's maxTextLength from the jiraMetadata only if it
                        // is advertised. Otherwise it falls back to 255. For example, metadata
                        // {"maxTextLength":100} gives 100. The substring checks only guard against
                        // missing keys before the chained lookups run.
                        list.add(
                            TransitionModel(
                                db,
                                item.optString("name"),
                                if (item.optString("expand")
                                        .contains("fields") && item.optJSONObject("fields")
                                        .toString().contains("summary") && item.optJSONObject(
                                        "fields"
                                    ).optJSONObject("summary").optJSONArray("jiraMetadata")
                                        .toString().contains("maxTextLength")
                                ) item.optJSONObject("fields").optJSONObject("summary")
                                    .optJSONArray("jiraMetadata").optJSONObject(0)
                                    .optJSONObject("value").optInt(
                                        "maxTextLength",
                                        255
                                    ) else 255
                            )
                        )
                    }
                    activity.runOnUiThread {
                        aivIndicator.hide()
                        recyclerView.apply {
                            adapter = Transition_RecyclerView_Adapter(
                                activity,
                                list,
                                issueId,
                                userInfoModel,
                                onItemClick,
                                dialog
                            )
                            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)
                            addItemDecoration(
                                DividerItemDecoration(
                                    activity,
                                    DividerItemDecoration.VERTICAL
                                )
                            )
                        }
                    }
                }, {
                    activity.runOnUiThread {
                        aivIndicator.hide()
                        dialog.dismiss()
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.getTransitionFailed),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                })

            },

            { _, _ ->
                activity.runOnUiThread {
                    aivIndicator.hide()
                    dialog.dismiss()
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.userLicenceError),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }, userInfoModel,
            Room.databaseBuilder(activity as AppCompatActivity, AppDatabase::class.java, "user_info").build()
                .userDao()
        )
    }

    /**
     * Fetches the request's transitions. The "X-ExperimentalApi: opt-in" header is sent with every
     * call.
     */
    fun getTransitionData(
        activity: FragmentActivity, userInfoModel: UserInfoModel,
        issueId: String,
        onSuccess: (JSONObject) -> Unit,
        onFailure: (Response) -> Unit
    ) {
        val fileName = "getTransitionData"
        try {
            doPromise(
                activity,
                mapOf(
                    userInfoModel.authentication,
                    "X-ExperimentalApi" to "opt-in"
                ),
                "RequestDetailsFragment",
                "${userInfoModel.url}/rest/servicedeskapi/request/$issueId/transition", "GET"
            ).success { result ->
                onSuccess(result)
            }.fail { exception ->
                onFailure(exception)
            }
        } catch (e: Exception) {
            // Catches only exceptions thrown while the request is being set up. Failures after
            // that reach onFailure, and the Response is passed on unchanged.
            writeLogs(activity, "", fileName, null, false, null, e)
            with(LogFileClass(activity)) {
                error("======> $fileName Exception")
                exception(e)
                error("======> $fileName Exception")
            }
        }
    }

    /**
     * POSTs a models query. With a globalUser, its base URL and authentication are used. Without
     * one, the call goes to baseUrl with no authentication header. An empty baseUrl in that case
     * yields a relative path.
     */
    fun getModelsAPI(
        activity: FragmentActivity?,
        globalUser: GlobalVariableClass? = null,
        baseUrl: String = "",
        fileName: String,
        dataBodyString: String,
        isAuthorizationDialogIgnored: Boolean = false,
        onSuccess: (Any?) -> Unit,
        onFailure: (Response) -> Unit = {}
    ) {
        if (globalUser != null) {
            doPromise(
                activity!!,
                mapOf(
                    globalUser.userAuthentication,
                    "Content-Type" to "application/json"
                ), fileName,
                "${globalUser.baseUrl}/rest/servicedesk/1/customer/models",
                "POST",
                bodyString = dataBodyString
            )
                .success { result ->
                    onSuccess(result)
                }
                .fail { exception ->
                    onFailure(exception)
                }
        } else {
            doPromise(
                activity!!,
                mapOf(
                    "Content-Type" to "application/json"
                ), fileName,
                "${baseUrl}/rest/servicedesk/1/customer/models",
                "POST",
                bodyString = dataBodyString
            )
                .success { result ->
                    onSuccess(result)
                }
                .fail { exception ->
                    onFailure(exception)
                }
        }
    }

    /**
     * Shows the participant search dialog and fires an initial search. Cloud sites search "a" and
     * others search an empty query, so the list is not blank when the dialog opens.
     */
    fun shareWith(
        activity: FragmentActivity,
        dialog: MaterialDialog,
        globalUser: GlobalVariableClass?,
        onTextChanged: (String) -> Unit,
        onQueryTextChangeListener: (String) -> Unit
    ) {
        dialog.cornerRadius(10f)
            .customView(R.layout.custom_dialog_layout, scrollable = true, noVerticalPadding = true)
            .negativeButton(
                text = activity.getString(R.string.cancel)
            ) {
                it.dismiss()
            }
            .cancelOnTouchOutside(true).show()

        // A null globalUser throws here, after the dialog is already showing.
        if (globalUser!!.isCloud) {
            onTextChanged.invoke("a")
        } else onTextChanged.invoke("")


        val searchView =
            dialog.getCustomView().findViewById<SearchView>(R.id.customDialogSearchView)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {

                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                newText!!.let {
                    // Each keystroke schedules its own dismissal 150 seconds later. These are
                    // never cancelled, so the dialog closes 150 seconds after the first change
                    // regardless of later typing.
                    Handler(Looper.getMainLooper()).postDelayed({ dialog.dismiss() }, 150000L)
                    onQueryTextChangeListener(it)
                }

                return false
            }
        })
    }

    fun onTextChanged(
        searchText: String, activity: FragmentActivity,
        dialog: MaterialDialog?,
        issueId: String?,
        globalUser: GlobalVariableClass?,
        shareWithParticipantsArray: ArrayList<Any?>?,
        picasso: Picasso?,
        onProgress: () -> Unit,
        onSuccess: () -> Unit
    ) {
        // Builds a fresh UtilsClass so that searchRequestParticipants has a non-null context. The
        // instance this is called on may have none.
        UtilsClass(activity).searchRequestParticipants(
            dialog!!,
            searchText,
            issueId!!,
            globalUser!!,
            shareWithParticipantsArray,
            picasso,
            onProgress = { onProgress() },
            onFinish = { onSuccess() }
        )
    }

    fun shareTicketLink(
        activity: FragmentActivity,
        globalUser: GlobalVariableClass?,
        portalId: String,
        issueId: String
    ) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        // The link is built from the base URL, portal id and issue id. A null globalUser or base
        // URL throws before the chooser opens.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "${globalUser?.baseUrl!!}/servicedesk/customer/portal/$portalId/$issueId")
        shareIntent.type = "text/plain"
        activity.startActivity(Intent.createChooser(shareIntent, null))
    }

    fun copyKeyToClipBord(activity: FragmentActivity, issueId: String) {
        val clipboard: ClipboardManager =
            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The issue id serves as both the clip label and the copied text.
        val clip: ClipData = ClipData.newPlainText(issueId, issueId)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(activity, activity.getString(R.string.copied), Toast.LENGTH_LONG).show()
    }

    fun notifyAction(
        notifyValue: Boolean,
        activity: FragmentActivity?,
        globalUser: GlobalVariableClass?,
        issueType: String,
        onSuccess: (Any?) -> Unit,
        onFailure: (Response) -> Unit
    ) {
        val fileName = "RequestDetailsFragment"
        // PUT subscribes the user to notifications for the request, and DELETE unsubscribes.
        val method = if (notifyValue) "PUT" else "DELETE"

        // A context-free instance is enough here, because the activity is passed straight to
        // doPromise.
        UtilsClass().doPromise(
            activity!!,
            fullBody = "none",
            headers = mapOf(
                globalUser?.userAuthentication!!,
                "Content-Type" to "application/json"
            ),
            fileName = fileName,
            method = method,
            endPoint = "${globalUser.baseUrl}/rest/servicedesk/1/customer/notification/subscription/${issueType}"
        )
            .success { result ->
                onSuccess(result)
            }
            .fail { exception ->
                onFailure(exception)
            }
    }

    fun getAvailableActions(
        activity: FragmentActivity?,
        globalUser: GlobalVariableClass?, portalId: String, issueId: String,
        onSuccess: (Any?) -> Unit,
        onFailure: (Response) -> Unit
    ) {
        val fileName = "PortalsFragment"

        // Requests only the "reqDetails" model for the given portal and issue key.
        UtilsClass().doPromise(
            activity!!,
            mapOf(
                globalUser?.userAuthentication!!,
                "Content-Type" to "application/json"
            ), fileName,
            "${globalUser.baseUrl}/rest/servicedesk/1/customer/models",
            "POST",
            bodyString = JSONObject()
                .put(
                    "models",
                    JSONArray(arrayListOf("reqDetails"))
                )
                .put(
                    "options",
                    JSONObject()
                        .put("portalId", portalId)
                        .put(
                            "reqDetails", JSONObject()
                                .put("key", issueId)
                        )
                ).toString()

        ).success { result ->
            onSuccess(result)

        }.fail {
            onFailure(it)

        }
    }

    fun getDetails(
        activity: FragmentActivity?,
        globalUser: GlobalVariableClass,
        portalId: String,
        issueId: String,
        onInsightSuccess: (Any?, Any?) -> Unit,
        onInsightFailure: (Any?) -> Unit,
        onFailure: (Response) -> Unit
    ) {
        // The insight callbacks are passed through unchanged. onInsightSuccess always gets null as
        // its second argument, and onInsightFailure is never invoked here.
        UtilsClass().getModelsAPI(
            activity!!,
            fileName = "RequestDetailsFragment",
            dataBodyString = getDataBodyString(portalId, issueId, globalUser),
            globalUser = globalUser,
            onSuccess = { result ->
                onInsightSuccess(result, null)
            },
            onFailure = { onFailure(it) }
        )
    }

    private fun getDataBodyString(
        portalId: String,
        issueId: String,
        globalUser: GlobalVariableClass
    ): String {
        // Cloud sites also ask for "portalWebFragments" on the VIEW_REQUEST page. Its
        // requestTypeId is filled with the issue id exactly as received.
        return if (globalUser.isCloud) {
            JSONObject()
                .put(
                    "models",
                    JSONArray(arrayListOf("reqDetails", "portal", "portalWebFragments"))
                )
                .put(
                    "options",
                    JSONObject()
                        .put("portalId", portalId)
                        .put(
                            "reqDetails", JSONObject()
                                .put("key", issueId)
                        )
                        .put(
                            "portal", JSONObject()
                                .put("id", portalId)
                        )
                        .put(
                            "portalWebFragments", JSONObject()
                                .put("portalId", portalId)
                                .put("requestTypeId", issueId)
                                .put("portalPage", "VIEW_REQUEST")
                        )
                ).toString()
        } else {
            JSONObject()
                .put(
                    "models",
                    JSONArray(arrayListOf("reqDetails", "portal"))
                )
                .put(
                    "options",
                    JSONObject()
                        .put("portalId", portalId)
                        .put(
                            "reqDetails", JSONObject()
                                .put("key", issueId)
                        )
                        .put(
                            "portal", JSONObject()
                                .put("id", portalId)
                        )
                ).toString()
        }
    }

}

package Utils

import Models.KnowledgeBaseArticlesModels
import Models.RequestGroupModel
import Models.RequestListModel
import Models.UserInfoModel
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.json.responseJson
import com.infosysta.mobile.mfjsdp.autohall.R
import com.oshi.libsearchtoolbar.SearchAnimationToolbar
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import nl.komponents.kovenant.Deferred
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.all
import nl.komponents.kovenant.deferred
import org.json.JSONArray
import org.json.JSONObject

class UtilsClass {

    fun getKbSearchResult(
        activity: FragmentActivity?,
        baseUrl: String,
        searchQuery: String,
        fileName: String,
        resultsPerPage: Int = 20,
        pageNumber: Int = 1,
        projectId: String = "",
        globalUser: GlobalVariableClass,
    ): Promise<JSONObject, Exception> {

        val returnValue: Deferred<JSONObject, Exception> = deferred()

        // A project id selects the project-scoped search; without one, cloud and server use
        // different shared-portal endpoints, and the cloud one ignores paging. The query text is
        // put into the URL as given.
        val kbQuery = if (projectId.isNotEmpty()) {
            "$baseUrl/rest/servicedesk/knowledgebase/latest/articles/search?project=$projectId&resultsPerPage=$resultsPerPage&pageNumber=$pageNumber&query=$searchQuery"
        } else {
            if (globalUser.isCloud) {
                "$baseUrl/rest/servicedesk/1/servicedesk/sharedportal/kb/articles?query=$searchQuery"
            } else {
                "$baseUrl/rest/servicedesk/knowledgebase/latest/articles/shared/search?resultsPerPage=$resultsPerPage&pageNumber=$pageNumber&query=$searchQuery"
            }
        }

        kbQuery.httpGet().header(globalUser.userAuthentication)
            .responseJson { _, _, result ->
                result.fold(
                    { data -> returnValue.resolve(data.obj()) },
                    { error -> returnValue.reject(error) }
                )
            }

        return returnValue.promise
    }

    fun getKbArticles(
        activity: FragmentActivity?,
        baseUrl: String,
        searchQuery: String,
        serviceDeskID: Int,
        fileName: String,
        resultLimit: Int = 20,
        pageNumber: Int = 1,
        projectId: String = "",
        globalUser: GlobalVariableClass,
        onSuccess: (JSONObject, JSONObject) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        all(
            getRequestsTypesForKbArticles(activity, baseUrl, searchQuery, serviceDeskID, fileName, resultLimit, globalUser),
            getKbSearchResult(activity, baseUrl, searchQuery, fileName, resultLimit, pageNumber, projectId, globalUser)
        ).success {
            // all() keeps the order of its arguments, so first() is the request-types result and
            // last() is the search result; swapping the two calls would swap what onSuccess
            // receives.
            onSuccess(it.first(), it.last())
        }.fail {
            // Either request failing rejects the combined promise, so onFailure gets the first
            // error and onSuccess is not called.
            onFailure(it)
        }
    }

    fun buildKbArticlesAdapter(
        activity: FragmentActivity,
        requestsTypesForKbArticles: JSONObject?,
        kbArticles: JSONObject?,
        userInfoModel: UserInfoModel,
        arrayItems: ArrayList<Any> = ArrayList(),
        isLoadMore: Boolean = false
    ): ArrayList<Any> {

        // On load-more the request-type section is skipped so that paging only appends articles to
        // the existing list.
        if (requestsTypesForKbArticles != null && !isLoadMore) {
            // Items are added to the passed list in place, so a caller's list is changed as well
            // as returned.
            arrayItems.apply {
                add(
                    RequestGroupModel(
                        title = activity.getString(R.string.sendRequestAbout),
                        subTitle = "",
                        backgroundColor = "#EFEFEF"
                    )
                )

                val results = requestsTypesForKbArticles.optJSONArray("requestTypes")
                results?.let {
                    for (i in 0 until it.length()) {
                        val `object` = it.getJSONObject(i)
                        val requestTypeId = `object`.optInt("id", 0)
                        val requestName = `object`.optString("portalName", "")
                        val requestSubName = `object`.optString("description", "")
                        val iconUrl = getRequestTypeImage(activity, `object`, userInfoModel)
                        val issueType = `object`.optInt("issueType")

                        add(
                            RequestListModel(
                                id = requestTypeId,
                                requestTypeName = requestName,
                                requestTypeSubName = requestSubName,
                                icon = iconUrl,
                                requestTypeIDPortal = issueType,
                                serverID = 0,
                                cardObjectSubTask = `object`
                            )
                        )
                    }
                }
            }
        }

        kbArticles?.let {
            with(arrayItems) {

                // The "articles" header is only added on the first page, so appended pages
                // continue the same section.
                if (!isLoadMore) {
                    add(
                        RequestGroupModel(
                            title = activity.getString(R.string.articles),
                            subTitle = "",
                            backgroundColor = "#EFEFEF"
                        )
                    )
                }

                val results = it.optJSONArray("results")
                results?.let {
                    for (i in 0 until it.length()) {
                        val `object` = it.getJSONObject(i)
                        val requestTypeId = `object`.optInt("id", 0)
                        // Titles may arrive with an escaped ampersand, so "&amp;" is turned back
                        // into "&" before display.
                        val requestName = `object`.optString("title", "").replace("&amp;", "&")
                        val requestSubName = `object`.optString("portalName", "")
                        val urlHighlighted = `object`.optString("bodyTextHighlights", "")
                        val kbArticleURL = getKBArticlesURL(`object`, userInfoModel)

                        add(
                            KnowledgeBaseArticlesModels(
                                id = requestTypeId,
                                title = requestName,
                                requestTypeSubName = requestSubName,
                                highlightedOverviewText = urlHighlighted,
                                url = kbArticleURL
                            )
                        )
                    }
                }
            }

        }

        return arrayItems
    }

    private fun getKBArticlesURL(kbArticlesItems: JSONObject, userInfoModel: UserInfoModel): String {
        return if (userInfoModel.isCloud!!) {
            // On cloud the article link prefers "confluencePageUrl", then "url"; only when both
            // are missing does it fall back to "appLinkUrl" joined with "url". isCloud must be
            // non-null here or this throws.
            kbArticlesItems.optString("confluencePageUrl", kbArticlesItems.optString("url",
                kbArticlesItems.optString("appLinkUrl", "")
                        + kbArticlesItems.optString("url", "")
            ))
        } else {
            // On server the link is always "appLinkUrl" followed by "url"; if both are missing the
            // result is the empty string.
            kbArticlesItems.optString(
                "appLinkUrl", ""
            ) + kbArticlesItems.optString("url", "")
        }
    }

    fun getDetailsData(
        activity: FragmentActivity,
        globalUser: GlobalVariableClass?,
        portalId: String?,
        issueId: String?,
        onDetailsSuccess: (JSONObject, JSONArray, JSONObject) -> Unit,
        onDetailsFail: (Response) -> Unit
    ) {

        // getDetails takes non-null arguments, so a null user, portal id or issue id throws here.
        // The second callback reports success with empty objects rather than a failure.
        getDetails(
            activity, globalUser!!, portalId!!, issueId!!,
            { details, _ -> onDetailsSuccess(details, JSONArray(), JSONObject()) },
            { onDetailsSuccess(JSONObject(), JSONArray(), JSONObject()) },
            { response -> onDetailsFail(response) }
        )

    }

    fun loadPicassoImage(
        activity: FragmentActivity?,
        imageURL: String,
        placeholderIcon: Int,
        errorMessage: String,
        imageContainer: ImageView?,
        picasso: Picasso?,
        globalUser: GlobalVariableClass?,
        onFailure: (exception: Exception) -> Unit = {},
        onSuccess: () -> Unit = {}
    ) {
        val loadPicassoImageCallback = object : Callback {
            override fun onSuccess() {
                onSuccess.invoke()
            }

            override fun onError(e: Exception) {
                onFailure(e)
            }
        }

        // When picasso is null nothing loads and neither callback runs. The placeholder is also
        // used as the error image.
        picasso?.load(imageURL)
            ?.fit()
            ?.centerCrop()
            ?.placeholder(placeholderIcon)
            ?.error(placeholderIcon)
            ?.into(imageContainer, loadPicassoImageCallback)
    }

    companion object {

        fun getScreenWidthFragment(context: Context): Int {
            val displayMetrics = DisplayMetrics()
            ((context as AppCompatActivity).windowManager.defaultDisplay.getMetrics(displayMetrics))
            return displayMetrics.widthPixels
        }

        fun applySearchField(
            searchView: SearchAnimationToolbar,
            searchHint: String,
            onTextChanged: (text: String) -> Unit,
            onCollapse: () -> Unit = {},
            onClear: (() -> Unit)? = null
        ) {
            // Debouncer
            val dueTime: Long = 1000
            val handler = Handler(Looper.getMainLooper())
            var estimatedTime = 0L
            var kbSearchText = ""

            val runnable =
                Runnable {
                    // The check subtracts 500 ms from the deadline so a run posted exactly dueTime
                    // after the last keystroke still fires; with dueTime 1000, a keystroke at t=0
                    // lets the runnable fire any time after t=500.
                    if (System.currentTimeMillis() > estimatedTime + dueTime - 500) {
                        onTextChanged(kbSearchText)
                    }
                }

            searchView.apply {
                // SEARCH LISTENER
                searchHint?.let {
                    setSearchHint(it)
                }
                visibility = View.VISIBLE
                val handler1 = Handler(Looper.getMainLooper())
                // The search field is opened 100 ms after it is made visible, not straight away.
                handler1.postDelayed(
                    {
                        onSearchIconClick()
                    },
                    100
                )
                setOnSearchQueryChangedListener(object : SearchAnimationToolbar.OnSearchQueryChangedListener {

                    override fun onPless(query: String?) {
                    }

                    override fun onQueryChanged(query: String?) {
                        if (query != null && query.isNotEmpty()) {
                            estimatedTime = System.currentTimeMillis()
                            kbSearchText = query
                            // Removing the pending runnable before reposting means only the last
                            // change within one second reaches onTextChanged, so typing "abc"
                            // quickly searches once for "abc".
                            handler.removeCallbacks(runnable)
                            handler.postDelayed(runnable, dueTime)
                        } else {
                            // An empty or null query is still posted, so clearing the text reports
                            // "" through onTextChanged after the delay.
                            kbSearchText = query ?: ""
                            handler.removeCallbacks(runnable)
                            handler.postDelayed(runnable, dueTime)
                        }
                    }

                    override fun onSpeakButtonClicked() {
                    }

                    override fun onSearchTextChanged(query: String?) {
                    }

                    override fun onSearchStopped(query: String?) {
                    }

                    override fun onSearchCleared() {
                        if (onClear != null) {
                            onClear()
                        }
                    }

                })

                // EXPAND ANIMATION
                val expandMenuItem =
                    searchToolbar.menu.findItem(R.id.lib_search_toolbar_action_filter_search)

                MenuItemCompat.setOnActionExpandListener(
                    expandMenuItem,
                    object : MenuItemCompat.OnActionExpandListener {
                        override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                            // Pull-to-refresh is turned back on when the search collapses.
                            swipeRefreshLayout?.isEnabled = true
                            onCollapse()
                            return true
                        }

                        override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                            return true
                        }
                    }
                )
            }
        }

        fun getImage(iconId: String?, context: Context): String {
            // The avatar type depends on the app name: "Sanaplex" uses issue-type avatars, any
            // other name uses request-type avatars.
            if (context.getString(omrecorder.R.string.app_name) != "Sanaplex") {
                return "/servicedesk/customershim/secure/viewavatar?avatarType=SD_REQTYPE&avatarId=${iconId}&format=png"
            } else {
                return "/servicedesk/customershim/secure/viewavatar?avatarType=issuetype&avatarId=${iconId}&format=png"
            }
        }

        fun authentication(
            userName: String = "",
            password: String = "",
            charset: Charset = StandardCharsets.ISO_8859_1
        ): String {
            // Builds an HTTP Basic header from "user:password". With the defaults this is the
            // encoding of ":". NO_WRAP keeps the value on one line, so the header has no line
            // breaks.
            val login = "$userName:$password"
            val base64Login = Base64.encodeToString(login.toByteArray(charset), Base64.NO_WRAP)

            return "Basic $base64Login"
        }
    }

}

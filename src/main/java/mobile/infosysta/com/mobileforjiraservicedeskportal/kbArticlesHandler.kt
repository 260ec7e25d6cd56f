package mobile.infosysta.com.mobileforjiraservicedeskportal

import Adapters.RequestListAdapter
import CustomComponent.CustomRecyclerView
import Utils.UtilsClass
import android.view.View
import com.vlonjatg.progressactivity.ProgressConstraintLayout
import com.wang.avi.AVLoadingIndicatorView
import org.json.JSONObject

/**
 * Success callback of the portal screen's knowledge-base search: builds the "send request about"
 * and "articles" rows into kbAdapterArrayList and shows them in the list. A paging load appends
 * to the shown rows; a new search replaces them. Paging goes on while a full page of 20 articles
 * comes back (the cloud search has no paging).
 */
class kbArticlesHandler(
    private val loadMoreData: Boolean,
    private val fragment: PortalsFragment
) : (JSONObject, JSONObject) -> Unit {

    override fun invoke(requestsTypesForKbArticles: JSONObject, kbArticles: JSONObject) {
        // Set before the view checks, so paging stops even when the fragment has no view. For
        // example, 20 results ask for another page, while 19 end paging.
        fragment.loadMore = !fragment.globalUser!!.isCloud &&
                (kbArticles.optJSONArray("results")?.length() ?: 0) >= 20
        val activity = fragment.activity ?: return
        activity.runOnUiThread {
            val view = fragment.view ?: return@runOnUiThread
            view.findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility = View.GONE
            fragment.kbArticleAdapter?.showLoading()
            if (!loadMoreData) {
                // A new search drops the old rows before building; paging keeps them, so the new
                // rows follow them.
                fragment.kbAdapterArrayList.clear()
            }
            UtilsClass().buildKbArticlesAdapter(activity, requestsTypesForKbArticles, kbArticles,
                fragment.userInfoModel!!, fragment.kbAdapterArrayList, loadMoreData)
            val listLayout = view.findViewById<View>(R.id.portalRecyclerViewLayout)
            listLayout?.findViewById<ProgressConstraintLayout>(R.id.prl_emptyState)?.showContent()
            // When paging, the existing adapter is only refreshed; otherwise a new adapter over
            // the same list is attached.
            if (loadMoreData && fragment.kbArticleAdapter != null) {
                fragment.kbArticleAdapter?.notifyDataSetChanged()
            } else {
                fragment.kbArticleAdapter = RequestListAdapter(fragment.kbAdapterArrayList, fragment.globalUser!!, activity, fragment.picasso)
                listLayout?.findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.adapter = fragment.kbArticleAdapter
            }
        }
    }
}

package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.View
import android.widget.TextView
import com.wang.avi.AVLoadingIndicatorView
import org.json.JSONArray
import org.json.JSONObject

class GetDetailsSuccessCallback(private val requestFragment: RequestDetailsFragment): (JSONObject, JSONArray?, JSONObject?) -> Unit {

    override fun invoke(
        detailsObject: JSONObject,
        actionsArray: JSONArray?,
        expandsArray: JSONObject?
    ) {
        // All on the UI thread, where the tabs get their views: a tab without its view yet keeps
        // the answer and builds it once the view is created. Skipped when the fragment is detached.
        requestFragment.activity?.runOnUiThread {
            // Stays null when reqDetails or issue is missing; becomes an empty string when issue has
            // no id.
            requestFragment.issueType = detailsObject.optJSONObject("reqDetails")?.optJSONObject("issue")?.optString("id", "")
            requestFragment.view?.findViewById<View>(R.id.header)?.findViewById<TextView>(R.id.tv_title)
                ?.let {
                    // Falls back to the localized title only when reqDetails exists but lacks a key;
                    // if reqDetails is absent the text is set to null.
                    it.text = detailsObject.optJSONObject("reqDetails")?.optString("key", requestFragment.getString(R.string.requestDetailsTitle)) }
            // Get updated list of available actions.
            requestFragment.getActions(detailsObject)
            // Send details data to the information tab.
            requestFragment.detailsInformationFragment?.buildDetailsViews(detailsObject, actionsArray, expandsArray)
            // Send details data to the comment tab.
            requestFragment.detailsCommentFragment?.buildActivityStreamDetailsViews(detailsObject)
            hideLoadingIndicator(requestFragment)
        }
    }

    companion object {
        /**
         * Does nothing if the fragment's view has already been destroyed.
         */
        private fun hideLoadingIndicator(requestFragment: RequestDetailsFragment) {
            requestFragment.view?.findViewById<View>(R.id.pb_indicator)
                ?.let { it.visibility = View.GONE }
        }
    }
}

/*
 * Shows the published announcements passed in as a JSON array and remembers which ones the user
 * has closed. newInstance keeps the array in a field and also as a string in the fragment
 * arguments, so onViewCreated can rebuild it when the field is empty. When the view is created,
 * the header is set up first. saveAnnouncementItemsId then seeds a stored list in shared
 * preferences on first use. Last, setAdapterData drops published items marked hidden in that list
 * and binds the rest to the recycler view, whose close callback writes hidden flags back under the
 * same key.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Adapters.RefinedThemeAnnouncementsAdapter
import CustomComponent.CustomRecyclerView
import Models.RefinedThemeAnnouncementsModel
import Models.RefinedThemeArrayListModel
import Utils.LogFileClass
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.balysv.materialripple.MaterialRippleLayout
import com.google.gson.Gson
import org.json.JSONArray

class RefinedThemeAnnouncementsFragments : Fragment() {

    /**
     * Built in setAdapterData only when the array has at least one entry; it stays null for a
     * missing or empty array.
     */
    private var adapterCall: RefinedThemeAnnouncementsAdapter? = null
    /**
     * Set through newInstance and cleared in onDetach; it is restored from the fragment arguments
     * when the view is created again.
     */
    var announcementsObjectArray: JSONArray? = null

    companion object {
        /**
         * The array goes into the Bundle as a string because a Bundle cannot hold a JSONArray; a
         * null array stores a null string, and the screen then lists nothing.
         */
        fun newInstance(announcementsOArray: JSONArray?): RefinedThemeAnnouncementsFragments {
            val refinedThemeAnnouncementsFragments = RefinedThemeAnnouncementsFragments()
            refinedThemeAnnouncementsFragments.announcementsObjectArray = announcementsOArray
            val bundle = Bundle()
            bundle.putString("announcementsOArray", announcementsOArray?.toString())
            refinedThemeAnnouncementsFragments.arguments = bundle

            return refinedThemeAnnouncementsFragments
        }
    }

    override fun onDetach() {
        super.onDetach()

        announcementsObjectArray = null
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_refined_theme_announcements_fragments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (announcementsObjectArray == null) {
            // A missing key leaves the field null; JSONArray throws JSONException if the stored
            // string is not valid JSON text.
            announcementsObjectArray = arguments?.getString("announcementsOArray")?.let { JSONArray(it) }
        }
        setHeaderDetails()
        // Must run before setAdapterData, which dereferences the stored list without a null check;
        // this call writes that list when none exists yet.
        saveAnnouncementItemsId()
        setAdapterData()
    }
    private fun setAdapterData() {
        val gson = Gson()
        val mPrefs: SharedPreferences? = activity?.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
        val savedBookmarkItems = mPrefs?.getString("refinedThemeAnnouncementSavedItems", null)
        // Gson returns null for a null string, but whenever the array is non-empty (the only case
        // the loop below runs), saveAnnouncementItemsId has already stored a list.
        val refinedThemeArrayListModel = gson.fromJson(savedBookmarkItems, RefinedThemeArrayListModel::class.java)
        if(announcementsObjectArray != null) {
            if(announcementsObjectArray!!.length() > 0) {
                val refinedThemeAnnouncementsModelArray: ArrayList<RefinedThemeAnnouncementsModel> = ArrayList()
                val announcementsLength: Int = announcementsObjectArray!!.length()
                var index: Int = 0
                while (index < announcementsLength) {
                    val ilObject = announcementsObjectArray!!.getJSONObject(index)
                    // An entry without a published flag counts as unpublished and is skipped.
                    if (ilObject.optBoolean("published", false)) {
                        // Saved entries are matched by id. An item is shown unless a stored entry
                        // with its id is hidden, so an empty stored list shows every published item.
                        if (refinedThemeArrayListModel.announcementSavedItems.none { it.announcementId == ilObject.optInt("id", 0) && it.isHidden }) {
                            // The content field holds HTML and is reduced to plain text: legacy
                            // mode on Android N and newer, the older single-argument call before
                            // that.
                            val announcementsModel = RefinedThemeAnnouncementsModel(
                                ilObject.optInt("id", 0),
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Html.fromHtml(ilObject.optString("content", ""), Html.FROM_HTML_MODE_LEGACY).toString()
                                }
                                else {
                                    Html.fromHtml(ilObject.optString("content", "")).toString()
                                },
                                ilObject.optString("type", ""),
                                ilObject.optBoolean("closeable", false)
                            )
                            refinedThemeAnnouncementsModelArray.add(announcementsModel)
                        }
                    }
                    index++
                }
                // The callback gets the id of the closed announcement. It marks the first stored
                // entry with that id as hidden, or stores a hidden entry for an announcement newer
                // than the list, and writes the whole list back, so the item stays hidden on later
                // visits.
                adapterCall = RefinedThemeAnnouncementsAdapter(refinedThemeAnnouncementsModelArray, requireActivity()) {id ->
                    val idLength: Int = refinedThemeArrayListModel.announcementSavedItems.size
                    var idIndex: Int = 0
                    while (idIndex < idLength) {
                        if(refinedThemeArrayListModel.announcementSavedItems[idIndex].announcementId == id) {
                            refinedThemeArrayListModel.announcementSavedItems[idIndex].isHidden = true
                            break
                        }
                        idIndex++
                    }
                    // idIndex equals idLength only when the loop ended without a break, meaning no
                    // stored entry had this id; e.g. with 3 stored entries and a closed id of 42,
                    // idIndex ends at 3, so a hidden placeholder with id 42 and empty text is
                    // appended.
                    if (idIndex == idLength) refinedThemeArrayListModel.announcementSavedItems.add(RefinedThemeAnnouncementsModel(id, "", "", false).apply { isHidden = true })
                    val prefsEditor: SharedPreferences.Editor? = activity?.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)?.edit()
                    // The whole model is serialized and written under the same key, replacing the
                    // previous value; apply commits it asynchronously.
                    prefsEditor?.putString("refinedThemeAnnouncementSavedItems", Gson().toJson(refinedThemeArrayListModel, RefinedThemeArrayListModel::class.java))
                    prefsEditor?.apply()
                }

                // Schedules the recycler view's layout animation so it plays on the next layout
                // pass, when the items first appear.
                requireView().findViewById<CustomRecyclerView>(R.id.refinedThemeAnnouncementsRecyclerViewLayout).scheduleLayoutAnimation()
                requireView().findViewById<CustomRecyclerView>(R.id.refinedThemeAnnouncementsRecyclerViewLayout)
                    .layoutManager = LinearLayoutManager(activity)
                requireView().findViewById<CustomRecyclerView>(R.id.refinedThemeAnnouncementsRecyclerViewLayout).adapter =
                    adapterCall
            }
        }
    }
    private fun saveAnnouncementItemsId() {
        val gson = Gson()
        val mPrefs: SharedPreferences? = activity?.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
        val savedRefinedThemeItems = mPrefs?.getString("refinedThemeAnnouncementSavedItems", null)
        val refinedThemeArrayListModel = gson.fromJson(savedRefinedThemeItems, RefinedThemeArrayListModel::class.java)
        val refinedThemeAnnouncementsModelArray: ArrayList<RefinedThemeAnnouncementsModel> = ArrayList()
        if (announcementsObjectArray != null) {
            // Seeding happens only when nothing is stored, so this method does not overwrite
            // hidden flags saved earlier; announcements that appear later are not merged in here
            // and get a stored entry only when closed.
            if (announcementsObjectArray!!.length() > 0 && refinedThemeArrayListModel == null) {
                val announcementsLength: Int = announcementsObjectArray!!.length()
                var index: Int = 0
                while (index < announcementsLength) {
                    val announcementsObject = announcementsObjectArray!!.getJSONObject(index)
                    // Every announcement is stored here, published or not, with isHidden left at
                    // the model's default.
                    val refinedThemeAnnouncementsModel = RefinedThemeAnnouncementsModel(
                        announcementsObject.optInt("id", 0),
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(announcementsObject.optString("content", ""), Html.FROM_HTML_MODE_LEGACY).toString()
                        }
                        else {
                            Html.fromHtml(announcementsObject.optString("content", "")).toString()
                        },
                        announcementsObject.optString("type", ""),
                        announcementsObject.optBoolean("closeable", false)
                    )
                    refinedThemeAnnouncementsModelArray.add(refinedThemeAnnouncementsModel)
                    index++
                }
                val prefsEditor: SharedPreferences.Editor? = activity?.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)?.edit()
                // let only wraps the list in RefinedThemeArrayListModel, the same type
                // setAdapterData parses back from this key.
                prefsEditor?.putString("refinedThemeAnnouncementSavedItems", Gson().toJson(refinedThemeAnnouncementsModelArray.let {
                    RefinedThemeArrayListModel(it)
                }, RefinedThemeArrayListModel::class.java))
                prefsEditor?.apply()
            }
        }
    }
    private fun setHeaderDetails() {
        // Set Header
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).visibility = View.INVISIBLE
        // An empty listener makes the title clickable but gives it no action.
        requireView().findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).setOnClickListener {  }
        requireView().findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text = getString(R.string.announcement)
        // Both the back icon and its ripple wrapper close the screen, so a tap on either area
        // works.
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            closeScreen()
        }
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setOnClickListener {
            closeScreen()
        }
    }
    private fun closeScreen() {
        // popBackStack throws IllegalStateException if called after the activity's state is saved;
        // any exception here is written to the log file instead of ending the app.
        try{
            requireActivity().supportFragmentManager.popBackStack()
        }catch(e: Exception) {
            val logFileClass = LogFileClass(requireActivity())
            logFileClass.error("======> initViews Exception")
            logFileClass.exception(e)
            logFileClass.error("======> initViews Exception")
        }
    }
}

/*
 * Shows one announcement in a fragment. newInstance puts the title and message into the argument
 * Bundle, onCreate copies them into the two fields, and onViewCreated builds the header, shows the
 * title and renders the message as HTML. onDetach clears both fields. In the header, the action
 * icon and its ripple are hidden, and both the back icon and its ripple pop the activity's
 * fragment back stack.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.LogFileClass
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.balysv.materialripple.MaterialRippleLayout

class ShowAnnouncements : Fragment() {

    /**
     * Set in onCreate from the arguments. It is null before onCreate and after onDetach.
     */
    var announcementsTitleString: String? = null
    var announcementsMessageString: String? = null

    companion object {
        /**
         * Arguments are kept in a Bundle and read back in onCreate, so they are restored after
         * process death or configuration recreation.
         */
        fun newInstance(announcementsTitle: String, announcementsMessage: String) = ShowAnnouncements().apply {
            arguments = Bundle().apply {
                putString("announcementsTitle", announcementsTitle)
                putString("announcementsMessage", announcementsMessage)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws IllegalStateException when no arguments were set. getString
        // gives null when the key is absent.
        announcementsTitleString = requireArguments().getString("announcementsTitle")
        announcementsMessageString = requireArguments().getString("announcementsMessage")
    }

    override fun onDetach() {
        super.onDetach()
        announcementsTitleString = null
        announcementsMessageString = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_show_annoucements, container, false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setHeaderDetails()

        // Both fields are read from the arguments that newInstance sets and cleared on detach; a
        // fragment built any other way reaches here with a null title and this throws.
        if (announcementsTitleString!!.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_announcementTitle).text = announcementsTitleString
        } else {
            // GONE removes the view from layout, so an empty title leaves the message at the top
            // with no gap above it.
            requireView().findViewById<TextView>(R.id.tv_announcementTitle).visibility = View.GONE
        }

        // API 24 and later need the flags overload. Older releases only have the one-argument
        // form. Either way, HTML tags in the message show as styled text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.tv_announcementTestMessage).text = Html.fromHtml(announcementsMessageString, Html.FROM_HTML_MODE_LEGACY)
        } else {
            requireView().findViewById<TextView>(R.id.tv_announcementTestMessage).text = Html.fromHtml(announcementsMessageString)
        }
    }

    /**
     * Calls requireView, so it only works once the view exists. It is called first thing in
     * onViewCreated.
     */
    private fun setHeaderDetails() {
        // INVISIBLE keeps the icon's space in the header, unlike GONE, so the title stays where it
        // would sit with the action shown.
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).setOnClickListener {
            // Title taps are consumed without action
        }
        requireView().findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text = getString(R.string.announcement)
        // The icon and its ripple wrapper each get the same listener, so a tap on either one
        // closes the screen.
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            closeScreen()
        }
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setOnClickListener {
            closeScreen()
        }
    }

    /**
     * Pops the top back-stack entry of the activity's fragment manager. Any exception is written
     * to the log file instead of crashing.
     */
    private fun closeScreen() {
        try {
            requireActivity().supportFragmentManager.popBackStack()
        } catch (e: Exception) {
            LogFileClass(requireActivity()).also {
                it.error("======> initViews Exception")
                it.exception(e)
                it.error("======> initViews Exception")
            }
        }
    }

}

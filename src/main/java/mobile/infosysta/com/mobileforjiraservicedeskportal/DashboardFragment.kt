package mobile.infosysta.com.mobileforjiraservicedeskportal

import Adapters.ViewPagerAdapter
import Utils.UtilsClass
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import mobile.infosysta.com.mobileforjiraservicedeskportal.databinding.DashboardFragmentLayoutBinding
import mobile.infosysta.com.mobileforjiraservicedeskportal.databinding.NotificationBadgeBinding
import okhttp3.OkHttpClient

/**
 * The dashboard that DashboardActivity opens: a bottom navigation over a ViewPager with the
 * portals, requests, notifications and settings tabs. The notifications item carries the unread
 * badge (pref "unReadMessages"), refreshed on every "REQUEST_PROCESSED" broadcast.
 */
class DashboardFragment : Fragment() {

    /**
     * Only the two-argument newInstance sets this. It is not kept in arguments, so a recreated
     * fragment loses it.
     */
    private var issueKey: String? = null
    private var portalId: String? = null
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: DashboardFragmentLayoutBinding? = null
    private var badge: NotificationBadgeBinding? = null

    companion object {
        fun newInstance(): DashboardFragment {
            return DashboardFragment()
        }

        /**
         * Opens the dashboard with that request's details on top (a tapped push notification).
         */
        fun newInstance(issueKey: String, portalId: String): DashboardFragment {
            val dashboardFragment = DashboardFragment()
            dashboardFragment.issueKey = issueKey
            dashboardFragment.portalId = portalId
            return dashboardFragment
        }
    }

    // A broadcast with "decrementBy" (a notification opened) lowers the stored unread count first;
    // any other one (a push arrived, the list was reloaded) only redraws the badge.
    private val requestProcessedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val decrementBy = intent.getIntExtra("decrementBy", 0)
            if (decrementBy > 0) {
                val preferences = context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
                // The count is clamped at 0, so 2 unread minus 3 stores 0 and the count never goes
                // negative.
                preferences.edit()
                    .putInt("unReadMessages", maxOf(0, preferences.getInt("unReadMessages", 0) - decrementBy))
                    .apply()
            }
            updateBadge()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DashboardFragmentLayoutBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!

        val adapter = ViewPagerAdapter(childFragmentManager)
        adapter.addFragment(PortalsFragment.newInstance())
        adapter.addFragment(RequestFragment.newInstance())
        adapter.addFragment(NotificationFragment.newInstance())
        adapter.addFragment(SettingsFragment.newInstance())
        binding.vpViewpager.adapter = adapter

        // Menu item i is page i.
        binding.bnNavigation.menu.clear()
        // The menu is cleared just above, so inflating does not add these items to any already
        // there.
        binding.bnNavigation.inflateMenu(R.menu.dashboard_navigation_menu)
        binding.bnNavigation.setOnNavigationItemSelectedListener { item ->
            for (i in 0 until binding.bnNavigation.menu.size()) {
                // The item itself is compared, so the menu file's order must match the order of
                // the pages added above.
                if (binding.bnNavigation.menu.getItem(i) == item) binding.vpViewpager.currentItem = i
            }
            // Returning true marks the tapped item as selected.
            true
        }
        // The settings page shows the stored user (avatar, name, e-mail) each time it is shown; its
        // avatar request carries the session's authentication header, as the other tabs' images do.
        val globalUser = requireActivity().application as GlobalVariableClass
        // The interceptor reads userAuthentication on each request, so a later change of session
        // is picked up without rebuilding Picasso.
        val picasso = Picasso.Builder(requireContext()).downloader(OkHttp3Downloader(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header(globalUser.userAuthentication.first, globalUser.userAuthentication.second).build())
        }.build())).build()
        binding.vpViewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // This keeps the bottom bar in step with swipes, because the page index doubles as
                // the menu index.
                binding.bnNavigation.menu.getItem(position).isChecked = true
                // updateData runs on every visit to the settings page, not only the first.
                if (adapter.getItem(position) is SettingsFragment) childFragmentManager.fragments.filterIsInstance<SettingsFragment>().firstOrNull()?.updateData(picasso)
            }
        })

        // The badge sits on the notifications item view (the menu view's third child).
        val notificationsItemView = (binding.bnNavigation.getChildAt(0) as ViewGroup).getChildAt(2) as ViewGroup
        // The badge attaches to that item view, so it relies on the bottom bar's internal child
        // order.
        badge = NotificationBadgeBinding.inflate(layoutInflater, notificationsItemView, true)
        // The badge is drawn once now, then again on each broadcast.
        updateBadge()
        // The receiver is registered for each view and removed in onDestroyView, so each view has
        // only one registration.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(requestProcessedReceiver, IntentFilter("REQUEST_PROCESSED"))

        if (!issueKey.isNullOrEmpty() && !portalId.isNullOrEmpty()) {
            // The request details open on top of the dashboard through the shared transaction
            // helper.
            UtilsClass.fragmentTransactions(requireActivity(), RequestDetailsFragment.newInstance(issueKey, portalId))
            // Opened once; a recreated view shows the plain dashboard.
            issueKey = null
            portalId = null
        }
    }

    override fun onDestroyView() {
        // The receiver is unregistered before the badge and binding are dropped, so no broadcast
        // is handled after the view is gone.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(requestProcessedReceiver)
        badge = null
        binding = null
        super.onDestroyView()
    }

    private fun updateBadge() {
        // This reads the same preference the receiver writes, and gives 0 when none is stored.
        val unReadMessages = requireContext().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getInt("unReadMessages", 0)
        badge?.tvNotificationsBadge?.text = unReadMessages.toString()
        // The badge is hidden at zero, so a count of "0" is never shown.
        badge?.root?.visibility = if (unReadMessages > 0) View.VISIBLE else View.GONE
    }
}

/*
 * Supplies localized titles for a two-page details pager from string resources.
 */
package Adapters

import com.infosysta.mobile.mfjsdp.autohall.R

private val TAB_TITLES = arrayOf(
    R.string.details,
    R.string.activities
)

class DetailsTabsFragmentPagerAdapter(manager: androidx.fragment.app.FragmentManager, private val context: android.content.Context) : ViewPagerAdapter(manager) {
    // Position 0 gives details and 1 gives activities.
    override fun getPageTitle(position: Int): CharSequence = context.resources.getString(TAB_TITLES[position])
}

package Adapters

import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Titles for the two tabs: details first, then activities.
 */
private val TAB_TITLES = arrayOf(
    R.string.details,
    R.string.activities
)

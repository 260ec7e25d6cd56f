package LanteRia

import ja.burhanrashid52.photoeditor.PhotoFilter

/**
 * Told which filter was picked in the filter list.
 */
interface FilterListener {
    /**
     * Called with the filter tapped in FilterViewAdapter's list.
     */
    fun onFilterSelected(photoFilter: PhotoFilter)
}

package Models

import android.view.View

/**
 * One nFeed table row: its option id and the view that shows its columns.
 */
class NFeedTableAutoCompleteModel(
        val id: String,
        val itemView: View
)

package CustomComponent

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView used in layouts as CustomComponent.CustomRecyclerView; it keeps RecyclerView's
 * behaviour and takes the constructor the layout inflater calls.
 */
class CustomRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs)

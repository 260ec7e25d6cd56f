/*
 * Keeps direct references to one person row's container, avatar and name and e-mail views, looked
 * up once when the holder is created.
 */
package Adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Row of PersonAdapter (person_token_adapter): avatar, name and e-mail of one person.
 */
class PersonHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each property is non-null, so a layout missing one of these ids fails at construction.
     */
    val mainView: ConstraintLayout = view.findViewById(R.id.personAdapterMainView)
    val userAvatar: ImageView = view.findViewById(R.id.iv_userAvatar)
    val userName: TextView = view.findViewById(R.id.tv_userName)
    val userEmail: TextView = view.findViewById(R.id.tv_userEmail)
}

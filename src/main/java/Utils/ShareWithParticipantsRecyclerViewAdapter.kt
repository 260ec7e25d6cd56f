package Utils

import Models.ParticipantModel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import org.json.JSONObject

/**
 * Check list of the participant search in the share-with dialog. A checked person's user name
 * (server) or key (cloud) is kept in shareWithParticipantsArray, the caller's selection list, so
 * choices survive a new search. Submit closes the dialog, runs onProgress and hands over to
 * onFinish, which shares the selection with the request.
 */
class ShareWithParticipantsRecyclerViewAdapter(
    private val utilsClass: UtilsClass,
    private val context: FragmentActivity?,
    private val picasso: Picasso?,
    private val participants: ArrayList<Any?>,
    private val shareWithParticipantsArray: ArrayList<Any?>?,
    private val onProgress: () -> Unit,
    private val onFinish: () -> Unit,
    private val dialog: MaterialDialog?
) : RecyclerView.Adapter<ShareWithParticipantsRecyclerViewAdapter.ParticipantHolder>() {

    init {
        // The search is over once its results are bound, so the dialog's indicator is hidden.
        dialog?.getCustomView()?.findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator)?.visibility = View.GONE
        // The submit click checks the shared selection list, so picks from earlier searches count
        // toward submitting.
        dialog?.positiveButton(text = context?.getString(R.string.submit)) {
            // A null list counts as empty, so the dialog stays open until something is selected.
            if (shareWithParticipantsArray.isNullOrEmpty()) {
                Toast.makeText(context, context?.getString(R.string.noItemsSelected), Toast.LENGTH_SHORT).show()
            } else {
                it.dismiss()
                onProgress()
                onFinish()
            }
        }
    }

    override fun getItemCount(): Int {
        return participants.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_check_box_dialog_layout, parent, false)
        return ParticipantHolder(view)
    }

    override fun onBindViewHolder(holder: ParticipantHolder, position: Int) {
        // Entries are typed Any? but must be ParticipantModel; anything else throws here.
        val participant = participants[position] as ParticipantModel
        val identifier = getIdentifier(participant)
        holder.name.text = participant.displayName
        // The checked state comes from the shared list rather than the model, so recycled rows and
        // new searches show earlier choices.
        participant.isChecked = shareWithParticipantsArray?.contains(identifier) == true
        // The listener is removed before the state is set, so binding never toggles the selection.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = participant.isChecked
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            participant.isChecked = isChecked
            if (isChecked) {
                // The contains check keeps an identifier from being added twice.
                if (shareWithParticipantsArray?.contains(identifier) == false) shareWithParticipantsArray.add(identifier)
            } else {
                // When the list is null, ticks change only the model and nothing is recorded.
                shareWithParticipantsArray?.remove(identifier)
            }
        }
        // Tapping the row toggles the box, which fires the listener above, so both paths update
        // the list the same way.
        holder.mainView.setOnClickListener { holder.checkBox.isChecked = !holder.checkBox.isChecked }
        loadAvatar(participant, holder.image)
    }

    // Server shares by user name, cloud by the account key.
    private fun getIdentifier(participant: ParticipantModel): String {
        // A missing globalUser, or one that is not a GlobalVariableClass, counts as server.
        return if ((participant.globalUser as? GlobalVariableClass)?.isCloud == true) participant.key else participant.name
    }

    // avatarUrls is the JSON object of the search result, keyed by size such as "48x48".
    private fun loadAvatar(participant: ParticipantModel, image: ImageView) {
        // A missing or unparsable avatarUrls becomes an empty object, which ends in the default
        // icon.
        val avatarUrls = try { JSONObject(participant.avatarUrls) } catch (e: Exception) { JSONObject() }
        // The "48x48" size is preferred, then the first key's URL, then empty. For example,
        // {"16x16":"a","48x48":"b"} gives "b" and {"16x16":"a"} gives "a".
        val avatarUrl = avatarUrls.optString("48x48", avatarUrls.keys().asSequence().firstOrNull()?.let { avatarUrls.optString(it) } ?: "")
        if (avatarUrl.isEmpty() || picasso == null) {
            image.setImageResource(R.drawable.user_default_icon)
        } else {
            picasso.load(avatarUrl).fit().centerCrop().placeholder(R.drawable.user_default_icon).error(R.drawable.user_default_icon).into(image)
        }
    }

    /**
     * Views of custom_check_box_dialog_layout. If an id is missing, the non-null property throws
     * when the holder is created.
     */
    class ParticipantHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mainView: ConstraintLayout = view.findViewById(R.id.cl_customMainView)
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
        val image: ImageView = view.findViewById(R.id.iv_image)
        val name: TextView = view.findViewById(R.id.tv_name)
    }
}

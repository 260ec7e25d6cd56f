/*
 * Shows LabelModel entries as rows of label text. The tapped entry is handed to the caller's
 * onItemClick callback.
 */
package Adapters

import Models.LabelModel

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.infosysta.mobile.mfjsdp.autohall.R

class LabelsAdapter(private var context: Context?,
                    private var data: ArrayList<LabelModel>?,
                    private var onItemClick:(LabelModel) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        // data must be non-null by the time the list is counted or bound, or the !! throws.
        return data!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_adapter, parent, false)
        return LabelHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      if (holder is LabelHolder){
          holder.label.text = data!![position].label
          // The position is fixed at bind time, but data is read only when the row is tapped. The
          // callback gets whatever model sits at that index then.
          holder.mainView.setOnClickListener {
              onItemClick(data!![position])
          }
      }
    }
}

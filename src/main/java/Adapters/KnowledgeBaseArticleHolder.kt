/*
 * Looks up an article row's container and its title, description and portal name views once, when
 * the holder is created, so binding a recycled row reuses them.
 */
package Adapters

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Knowledge-base article row of RequestListAdapter (request_list_knowledge_base_articles).
 */
class KnowledgeBaseArticleHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each property is non-null, so a layout missing any of these ids makes the holder fail when
     * it is built.
     */
    val kbArticlesMainView: ConstraintLayout = view.findViewById(R.id.cl_kbArticlesMainView)
    val kbArticlesTitle: TextView = view.findViewById(R.id.tv_articleTitle)
    val kbArticlesDescription: TextView = view.findViewById(R.id.tv_articleDescription)
    val kbArticlesPortalName: TextView = view.findViewById(R.id.tv_articlePortalName)
}

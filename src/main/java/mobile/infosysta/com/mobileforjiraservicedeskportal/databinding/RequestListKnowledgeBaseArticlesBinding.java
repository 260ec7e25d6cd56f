/*
 * Wraps a knowledge base article row whose root is a ripple container, exposing the inner layout
 * and three text views for title, portal name and description. bind looks up four children under
 * the root by id, in a fixed order. It aborts with an exception naming the first one that is
 * missing. Unlike the request list bindings, the main ConstraintLayout is a separate child found
 * by id, not the root itself.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.balysv.materialripple.MaterialRippleLayout;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class RequestListKnowledgeBaseArticlesBinding implements ViewBinding {
  @NonNull
  private final MaterialRippleLayout rootView;

  /**
   * Found by id beneath the ripple root, so this is a different object from getRoot().
   */
  @NonNull
  public final ConstraintLayout clKbArticlesMainView;

  @NonNull
  public final TextView tvArticleDescription;

  @NonNull
  public final TextView tvArticlePortalName;

  @NonNull
  public final TextView tvArticleTitle;

  private RequestListKnowledgeBaseArticlesBinding(@NonNull MaterialRippleLayout rootView,
      @NonNull ConstraintLayout clKbArticlesMainView,
      @NonNull TextView tvArticleDescription, @NonNull TextView tvArticlePortalName,
      @NonNull TextView tvArticleTitle) {
    this.rootView = rootView;
    this.clKbArticlesMainView = clKbArticlesMainView;
    this.tvArticleDescription = tvArticleDescription;
    this.tvArticlePortalName = tvArticlePortalName;
    this.tvArticleTitle = tvArticleTitle;
  }

  @Override
  @NonNull
  public MaterialRippleLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestListKnowledgeBaseArticlesBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false), so the returned root has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestListKnowledgeBaseArticlesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that addView below is the only attach path. A null parent with
    // attachToParent true throws there.
    View root = inflater.inflate(R.layout.request_list_knowledge_base_articles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestListKnowledgeBaseArticlesBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its resource id.
    int id;
    missingId: {
      // Checked first, so if this container is missing the exception names it even when the text
      // views are also absent.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_kbArticlesMainView;
      ConstraintLayout clKbArticlesMainView = ViewBindings.findChildViewById(rootView, id);
      if (clKbArticlesMainView == null) {
        break missingId;
      }

      // Typed as TextView, so a view of another class under this id throws ClassCastException here
      // rather than reaching the missing-view path.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_articleDescription;
      TextView tvArticleDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvArticleDescription == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_articlePortalName;
      TextView tvArticlePortalName = ViewBindings.findChildViewById(rootView, id);
      if (tvArticlePortalName == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_articleTitle;
      TextView tvArticleTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvArticleTitle == null) {
        break missingId;
      }

      // The root cast happens only after all four lookups succeed, so a root of the wrong type
      // throws ClassCastException only once every child was found.
      return new RequestListKnowledgeBaseArticlesBinding((MaterialRippleLayout) rootView,
          clKbArticlesMainView, tvArticleDescription, tvArticlePortalName, tvArticleTitle);
    }
    // id holds the failing lookup's id. For example, a missing title makes this resolve to a
    // package:id/tv_articleTitle name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the multi-select auto-complete layout, which nests two included layouts and a loading
 * indicator. inflate creates the tree and passes its root to bind. bind finds each child by id in
 * order, wraps each included layout in its own binding type, and throws naming the first id not
 * found. The resulting holder exposes the nested bindings, not raw views, so callers reach inner
 * views through those bindings.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wang.avi.AVLoadingIndicatorView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class FragmentNFeedAutoCompleteMultiSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding for an included layout; its inner views are reached through its own fields.
   */
  @NonNull
  public final CustomSearchLayoutBinding clSearchMainContainer;

  @NonNull
  public final RecyclerViewLayoutBinding nFeedAutoCompleteRecyclerViewLayout;

  @NonNull
  public final AVLoadingIndicatorView pbNFeedAutoCompleteMultiIndicator;

  /**
   * Private, so every instance comes from bind with both nested bindings already built.
   */
  private FragmentNFeedAutoCompleteMultiSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomSearchLayoutBinding clSearchMainContainer,
      @NonNull RecyclerViewLayoutBinding nFeedAutoCompleteRecyclerViewLayout,
      @NonNull AVLoadingIndicatorView pbNFeedAutoCompleteMultiIndicator) {
    this.rootView = rootView;
    this.clSearchMainContainer = clSearchMainContainer;
    this.nFeedAutoCompleteRecyclerViewLayout = nFeedAutoCompleteRecyclerViewLayout;
    this.pbNFeedAutoCompleteMultiIndicator = pbNFeedAutoCompleteMultiIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNFeedAutoCompleteMultiSelectBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNFeedAutoCompleteMultiSelectBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout's own root reaches bind; attaching, when asked for,
    // is done by addView below.
    View root = inflater.inflate(R.layout.fragment_n_feed_auto_complete_multi_select, parent,
        false);
    // A null parent with attachToParent true throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNFeedAutoCompleteMultiSelectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_searchMainContainer;
      // Found as a plain View, because only the included layout's own binding type knows its
      // children.
      View clSearchMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (clSearchMainContainer == null) {
        break missingId;
      }
      // The included layout's inner views are resolved by that type's bind; an exception thrown
      // there leaves this method directly and skips the missingId message below.
      CustomSearchLayoutBinding binding_clSearchMainContainer = CustomSearchLayoutBinding.bind(clSearchMainContainer);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.nFeedAutoCompleteRecyclerViewLayout;
      View nFeedAutoCompleteRecyclerViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (nFeedAutoCompleteRecyclerViewLayout == null) {
        break missingId;
      }
      // Built only after the search container has bound, so a failure in the first included layout
      // stops before this lookup.
      RecyclerViewLayoutBinding binding_nFeedAutoCompleteRecyclerViewLayout = RecyclerViewLayoutBinding.bind(nFeedAutoCompleteRecyclerViewLayout);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_nFeedAutoCompleteMultiIndicator;
      AVLoadingIndicatorView pbNFeedAutoCompleteMultiIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbNFeedAutoCompleteMultiIndicator == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the layout's top element is not a
      // ConstraintLayout.
      return new FragmentNFeedAutoCompleteMultiSelectBinding((ConstraintLayout) rootView,
          binding_clSearchMainContainer, binding_nFeedAutoCompleteRecyclerViewLayout,
          pbNFeedAutoCompleteMultiIndicator);
    }
    // id still holds whichever of the three ids was being looked up when the break was taken.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

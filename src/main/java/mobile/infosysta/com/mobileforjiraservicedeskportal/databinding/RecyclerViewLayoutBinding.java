/*
 * Gives typed access to the three child views of recycler_view_layout: an empty-state container, a
 * CustomRecyclerView and a SwipeRefreshLayout. inflate builds the layout and hands it to bind.
 * bind finds each child by id under the root and throws, naming the first id it cannot find,
 * instead of returning a binding with gaps.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import CustomComponent.CustomRecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vlonjatg.progressactivity.ProgressConstraintLayout;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class RecyclerViewLayoutBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot. Unlike the other fields it is not looked up; bind
   * casts it from the view it is given.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressConstraintLayout prlEmptyState;

  @NonNull
  public final CustomRecyclerView rvRecyclerView;

  @NonNull
  public final SwipeRefreshLayout srlSwipeRefreshLayout;

  private RecyclerViewLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressConstraintLayout prlEmptyState,
      @NonNull CustomRecyclerView rvRecyclerView,
      @NonNull SwipeRefreshLayout srlSwipeRefreshLayout) {
    this.rootView = rootView;
    this.prlEmptyState = prlEmptyState;
    this.rvRecyclerView = rvRecyclerView;
    this.srlSwipeRefreshLayout = srlSwipeRefreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching, when requested, happens below
    // through addView.
    View root = inflater.inflate(R.layout.recycler_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labeled block skips the constructor and falls through to the throw, with
    // id still holding the lookup that failed.
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.prl_emptyState;
      ProgressConstraintLayout prlEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (prlEmptyState == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.rv_recyclerView;
      CustomRecyclerView rvRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (rvRecyclerView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.srl_swipeRefreshLayout;
      SwipeRefreshLayout srlSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (srlSwipeRefreshLayout == null) {
        break missingId;
      }

      // The root is cast only after all three children are found, so a root of the wrong type
      // shows up as a ClassCastException, not as a missing id.
      return new RecyclerViewLayoutBinding((ConstraintLayout) rootView, prlEmptyState, rvRecyclerView,
          srlSwipeRefreshLayout);
    }
    // Turns the failed numeric id into its readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

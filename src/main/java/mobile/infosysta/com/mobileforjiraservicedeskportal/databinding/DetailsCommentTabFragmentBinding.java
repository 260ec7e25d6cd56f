/*
 * Gives the comment tab screen typed access to six views: a main details container, an add-comment
 * button, a container for the activity stream, an empty-state progress layout, a swipe-to-refresh
 * wrapper and a scroll view. inflate builds the tree from the tab's layout resource and passes the
 * root to bind, which also accepts a tree the caller inflated itself. bind resolves each child by
 * id in a fixed order and throws on the first one missing, naming its resource, so a returned
 * binding never holds a null field.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vlonjatg.progressactivity.ProgressConstraintLayout;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class DetailsCommentTabFragmentBinding implements ViewBinding {
  /**
   * The outermost view handed back by getRoot; all six public views are looked up beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMainDetailsView;

  @NonNull
  public final FloatingActionButton fabAddComment;

  @NonNull
  public final LinearLayout llActivityStreamContainer;

  @NonNull
  public final ProgressConstraintLayout prlEmptyState;

  @NonNull
  public final SwipeRefreshLayout srlSwipeRefreshLayout;

  @NonNull
  public final ScrollView svDetailsMainScrollView;

  /**
   * Private, so bind is the only path that creates an instance, and it passes only views it has
   * already checked for null.
   */
  private DetailsCommentTabFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMainDetailsView, @NonNull FloatingActionButton fabAddComment,
      @NonNull LinearLayout llActivityStreamContainer,
      @NonNull ProgressConstraintLayout prlEmptyState,
      @NonNull SwipeRefreshLayout srlSwipeRefreshLayout,
      @NonNull ScrollView svDetailsMainScrollView) {
    this.rootView = rootView;
    this.clMainDetailsView = clMainDetailsView;
    this.fabAddComment = fabAddComment;
    this.llActivityStreamContainer = llActivityStreamContainer;
    this.prlEmptyState = prlEmptyState;
    this.srlSwipeRefreshLayout = srlSwipeRefreshLayout;
    this.svDetailsMainScrollView = svDetailsMainScrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsCommentTabFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the tree is built detached and the caller must attach getRoot
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsCommentTabFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; when attachToParent is true the root is added to parent
    // afterwards, which needs parent to be non-null. Either way the return value wraps the
    // inflated root.
    View root = inflater.inflate(R.layout.details_comment_tab_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsCommentTabFragmentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so the error can name its id.
    @SuppressWarnings("unused")
    int id;
    // The lookups run in the order below, so when several views are missing only the first one's
    // id is reported.
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_mainDetailsView;
      ConstraintLayout clMainDetailsView = ViewBindings.findChildViewById(rootView, id);
      if (clMainDetailsView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.fab_addComment;
      FloatingActionButton fabAddComment = ViewBindings.findChildViewById(rootView, id);
      if (fabAddComment == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ll_activityStreamContainer;
      LinearLayout llActivityStreamContainer = ViewBindings.findChildViewById(rootView, id);
      if (llActivityStreamContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.prl_emptyState;
      ProgressConstraintLayout prlEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (prlEmptyState == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.srl_swipeRefreshLayout;
      SwipeRefreshLayout srlSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (srlSwipeRefreshLayout == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.sv_detailsMainScrollView;
      ScrollView svDetailsMainScrollView = ViewBindings.findChildViewById(rootView, id);
      if (svDetailsMainScrollView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout requires the root of the bound tree to be that type; bind
      // accepts any View, so a different root throws ClassCastException here.
      return new DetailsCommentTabFragmentBinding((ConstraintLayout) rootView, clMainDetailsView,
          fabAddComment, llActivityStreamContainer, prlEmptyState, srlSwipeRefreshLayout,
          svDetailsMainScrollView);
    }
    // getResourceName gives the full package:type/entry name of the missing id; for example,
    // srl_swipeRefreshLayout is reported when the four views before it were found but it was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

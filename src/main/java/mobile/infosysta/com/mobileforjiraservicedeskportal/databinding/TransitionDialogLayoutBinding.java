/*
 * Binds the transition dialog layout, a ConstraintLayout holding a loading indicator and a
 * RecyclerView for the transition list. Callers either inflate it through one of the inflate
 * overloads or wrap an existing view with bind. Both paths end in bind, which needs the indicator
 * and the list and throws NullPointerException naming the first one that is absent.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wang.avi.AVLoadingIndicatorView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class TransitionDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView aivIndicator;

  @NonNull
  public final RecyclerView rvTransitions;

  private TransitionDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView aivIndicator, @NonNull RecyclerView rvTransitions) {
    this.rootView = rootView;
    this.aivIndicator = aivIndicator;
    this.rvTransitions = rvTransitions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransitionDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, so it has no layout params from a container until a caller adds
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransitionDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the attach below is done by hand so bind always
    // gets the layout root.
    View root = inflater.inflate(R.layout.transition_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransitionDialogLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The indicator is checked first, so if both children are missing the message names
      // aiv_indicator.
      id = R.id.aiv_indicator;
      AVLoadingIndicatorView aivIndicator = ViewBindings.findChildViewById(rootView, id);
      if (aivIndicator == null) {
        break missingId;
      }

      id = R.id.rv_transitions;
      // The generic lookup is cast to RecyclerView on assignment; an element of another type under
      // this id throws ClassCastException rather than taking the missing-view path.
      RecyclerView rvTransitions = ViewBindings.findChildViewById(rootView, id);
      if (rvTransitions == null) {
        break missingId;
      }

      // Succeeds only when the layout's top-level element is a ConstraintLayout.
      return new TransitionDialogLayoutBinding((ConstraintLayout) rootView, aivIndicator,
          rvTransitions);
    }
    // Only ids that failed a lookup reach this point, so the message always names a view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

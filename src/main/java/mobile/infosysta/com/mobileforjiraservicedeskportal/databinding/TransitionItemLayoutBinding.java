/*
 * Binds the transition item layout, a ConstraintLayout root with two TextViews, transitionId and
 * transitionItem. The inflate overloads build the tree and pass the root to bind. bind resolves
 * transitionId and then transitionItem, returning an instance only when both exist and throwing
 * NullPointerException with the first missing id's resource name otherwise.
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

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class TransitionItemLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView transitionId;

  @NonNull
  public final TextView transitionItem;

  private TransitionItemLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView transitionId, @NonNull TextView transitionItem) {
    this.rootView = rootView;
    this.transitionId = transitionId;
    this.transitionItem = transitionItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransitionItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach; the returned root has no container layout params yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransitionItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using attachToRoot false keeps the return value as the inflated root so it can be handed to
    // bind.
    View root = inflater.inflate(R.layout.transition_item_layout, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so a null parent is accepted only with
      // attachToParent false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransitionItemLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checked before transitionItem, so when both are absent the error names transitionId.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.transitionId;
      TextView transitionId = ViewBindings.findChildViewById(rootView, id);
      if (transitionId == null) {
        break missingId;
      }

      // Both children must be TextViews; a view of an unrelated type under this id fails the
      // implicit cast with ClassCastException.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.transitionItem;
      TextView transitionItem = ViewBindings.findChildViewById(rootView, id);
      if (transitionItem == null) {
        break missingId;
      }

      // The root cast needs a ConstraintLayout top-level element.
      return new TransitionItemLayoutBinding((ConstraintLayout) rootView, transitionId,
          transitionItem);
    }
    // The message carries the full resource name, e.g. "...:id/transitionItem" when only the
    // second TextView is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

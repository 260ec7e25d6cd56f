/*
 * Wraps the status activity stream layout, a ConstraintLayout holding a status TextView and a
 * separator View, so callers reach both children through fields instead of repeated lookups.
 * Either inflate overload creates the view tree and passes its root to bind, which resolves each
 * child by id and builds the instance. bind can also be called directly on a view that was already
 * inflated. Lookups run in field order and stop at the first missing id.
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

public final class StatusActivityStreamLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvStatusText;

  @NonNull
  public final View vSeparator;

  private StatusActivityStreamLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvStatusText, @NonNull View vSeparator) {
    this.rootView = rootView;
    this.tvStatusText = tvStatusText;
    this.vSeparator = vSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusActivityStreamLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container; callers that need them
    // must use the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatusActivityStreamLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params for the root;
    // attaching is done separately below, so bind always receives the layout root and never the
    // parent.
    View root = inflater.inflate(R.layout.status_activity_stream_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatusActivityStreamLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each failed lookup jumps past the return to the throw below, carrying the id it was checking
    // in id.
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_statusText;
      TextView tvStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusText == null) {
        break missingId;
      }

      id = R.id.v_separator;
      View vSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vSeparator == null) {
        break missingId;
      }

      // The cast requires the layout's top-level element to be a ConstraintLayout; otherwise a
      // ClassCastException is thrown here.
      return new StatusActivityStreamLayoutBinding((ConstraintLayout) rootView, tvStatusText,
          vSeparator);
    }
    // getResourceName gives the full "package:id/name" form, so a missing separator is reported as
    // "...:id/v_separator".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

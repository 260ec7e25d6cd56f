/*
 * Wraps the request list header row layout, exposing its root and two text views for a type
 * group's title and description. inflate creates the view and hands it to bind. bind looks up the
 * two text views by id and throws, naming the first one that is absent. The root is cast and
 * reused as the group's main view.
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

public final class RequestListHeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same instance as the root; bind does no separate lookup for it.
   */
  @NonNull
  public final ConstraintLayout clRequestGroupMainView;

  @NonNull
  public final TextView tvRequestTypeDescription;

  @NonNull
  public final TextView tvRequestTypeGroupTitle;

  private RequestListHeaderLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRequestGroupMainView,
      @NonNull TextView tvRequestTypeDescription, @NonNull TextView tvRequestTypeGroupTitle) {
    this.rootView = rootView;
    this.clRequestGroupMainView = clRequestGroupMainView;
    this.tvRequestTypeDescription = tvRequestTypeDescription;
    this.tvRequestTypeGroupTitle = tvRequestTypeGroupTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestListHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestListHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand only when asked. parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.request_list_header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestListHeaderLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its resource id.
    int id;
    missingId: {
      // The cast runs before the text view lookups, so a root that is not a ConstraintLayout fails
      // with ClassCastException first.
      ConstraintLayout clRequestGroupMainView = (ConstraintLayout) rootView;

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_requestTypeDescription;
      TextView tvRequestTypeDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestTypeDescription == null) {
        break missingId;
      }

      // Looked up only after the description was found, so when both are absent the error names
      // the description.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_requestTypeGroupTitle;
      TextView tvRequestTypeGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestTypeGroupTitle == null) {
        break missingId;
      }

      return new RequestListHeaderLayoutBinding((ConstraintLayout) rootView, clRequestGroupMainView,
          tvRequestTypeDescription, tvRequestTypeGroupTitle);
    }
    // Turns the saved id into its full package:type/name resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

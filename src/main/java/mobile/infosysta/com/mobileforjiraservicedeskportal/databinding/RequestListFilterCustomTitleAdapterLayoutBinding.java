/*
 * Holds typed references to the two views of request_list_filter_custom_title_adapter_layout, a
 * title row with a container and a text view under a MaterialRippleLayout root. inflate creates
 * the row and calls bind. bind requires both children and builds the binding through the private
 * constructor, or throws a NullPointerException naming the child it could not find.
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

public final class RequestListFilterCustomTitleAdapterLayoutBinding implements ViewBinding {
  /**
   * Typed as MaterialRippleLayout because bind casts the root to that class.
   */
  @NonNull
  private final MaterialRippleLayout rootView;

  @NonNull
  public final ConstraintLayout clTitleMainView;

  @NonNull
  public final TextView tvTitleText;

  private RequestListFilterCustomTitleAdapterLayoutBinding(@NonNull MaterialRippleLayout rootView,
      @NonNull ConstraintLayout clTitleMainView, @NonNull TextView tvTitleText) {
    this.rootView = rootView;
    this.clTitleMainView = clTitleMainView;
    this.tvTitleText = tvTitleText;
  }

  @Override
  @NonNull
  public MaterialRippleLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestListFilterCustomTitleAdapterLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestListFilterCustomTitleAdapterLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so bind receives the row root. When attachToParent is true, it adds that
    // root to the non-null parent itself.
    View root = inflater.inflate(R.layout.request_list_filter_custom_title_adapter_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestListFilterCustomTitleAdapterLayoutBinding bind(@NonNull View rootView) {
    int id;
    // If cl_titleMainView is absent, id stays R.id.cl_titleMainView and tv_titleText is never
    // searched. Only a missing tv_titleText sets id to its own ID.
    missingId: {
      id = R.id.cl_titleMainView;
      ConstraintLayout clTitleMainView = ViewBindings.findChildViewById(rootView, id);
      if (clTitleMainView == null) {
        break missingId;
      }

      id = R.id.tv_titleText;
      TextView tvTitleText = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleText == null) {
        break missingId;
      }

      // The cast runs last, so a root of another class fails with ClassCastException after both
      // children are found.
      return new RequestListFilterCustomTitleAdapterLayoutBinding((MaterialRippleLayout) rootView,
          clTitleMainView, tvTitleText);
    }
    // Resolves the failing ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

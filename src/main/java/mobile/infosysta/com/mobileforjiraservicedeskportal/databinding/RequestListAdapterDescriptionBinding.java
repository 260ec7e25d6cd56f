/*
 * Holds typed references to the views of the request_list_adapter_description row layout, whose
 * root must be a MaterialRippleLayout. inflate builds the row and passes its root to bind. bind
 * finds the container, two image views and two text views by ID and hands them to the private
 * constructor. If any of them is absent, bind throws a NullPointerException naming the first
 * missing ID in lookup order.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.balysv.materialripple.MaterialRippleLayout;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class RequestListAdapterDescriptionBinding implements ViewBinding {
  /**
   * The row's root, typed as MaterialRippleLayout because bind casts the view it receives.
   */
  @NonNull
  private final MaterialRippleLayout rootView;

  @NonNull
  public final ConstraintLayout clRequestListAdapterMainView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private RequestListAdapterDescriptionBinding(@NonNull MaterialRippleLayout rootView,
      @NonNull ConstraintLayout clRequestListAdapterMainView, @NonNull ImageView imageView,
      @NonNull ImageView ivImage, @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clRequestListAdapterMainView = clRequestListAdapterMainView;
    this.imageView = imageView;
    this.ivImage = ivImage;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialRippleLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestListAdapterDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent with attachToParent false, so the parent is never touched and the row is
    // returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestListAdapterDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root separately, so bind gets the row root and not the
    // parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.request_list_adapter_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestListAdapterDescriptionBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks here with id still naming that view. For example, if iv_image is
    // absent, id is R.id.iv_image and the two text views are never searched.
    missingId: {
      id = R.id.cl_requestListAdapterMainView;
      ConstraintLayout clRequestListAdapterMainView = ViewBindings.findChildViewById(rootView, id);
      if (clRequestListAdapterMainView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast runs only after all five children are found. A root that is not a
      // MaterialRippleLayout then fails with ClassCastException instead of the missing-view error.
      return new RequestListAdapterDescriptionBinding((MaterialRippleLayout) rootView,
          clRequestListAdapterMainView, imageView, ivImage, tvDescription, tvTitle);
    }
    // Resolves the leftover ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of request_list_filter_custom_item_adapter_layout, an item
 * row with a container, an avatar image and a title. inflate creates the row and passes its root
 * to bind, which checks the three children in order and builds the binding through the private
 * constructor. The root must be a MaterialRippleLayout, and a missing child ends binding with a
 * NullPointerException that names it.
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

public final class RequestListFilterCustomItemAdapterLayoutBinding implements ViewBinding {
  /**
   * Typed as MaterialRippleLayout because bind casts the root to that class.
   */
  @NonNull
  private final MaterialRippleLayout rootView;

  @NonNull
  public final ConstraintLayout clItemMainView;

  @NonNull
  public final ImageView ivItemAvatar;

  @NonNull
  public final TextView tvItemTitle;

  private RequestListFilterCustomItemAdapterLayoutBinding(@NonNull MaterialRippleLayout rootView,
      @NonNull ConstraintLayout clItemMainView, @NonNull ImageView ivItemAvatar,
      @NonNull TextView tvItemTitle) {
    this.rootView = rootView;
    this.clItemMainView = clItemMainView;
    this.ivItemAvatar = ivItemAvatar;
    this.tvItemTitle = tvItemTitle;
  }

  @Override
  @NonNull
  public MaterialRippleLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestListFilterCustomItemAdapterLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the parent is never used.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestListFilterCustomItemAdapterLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the row itself, then attaches it by hand
    // when asked. A non-null parent is then required.
    View root = inflater.inflate(R.layout.request_list_filter_custom_item_adapter_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestListFilterCustomItemAdapterLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Checks run container, avatar, then title. If both the avatar and the title are absent, id
    // stops at R.id.iv_itemAvatar and that is the ID reported.
    missingId: {
      id = R.id.cl_itemMainView;
      ConstraintLayout clItemMainView = ViewBindings.findChildViewById(rootView, id);
      if (clItemMainView == null) {
        break missingId;
      }

      id = R.id.iv_itemAvatar;
      ImageView ivItemAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivItemAvatar == null) {
        break missingId;
      }

      id = R.id.tv_itemTitle;
      TextView tvItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemTitle == null) {
        break missingId;
      }

      // The cast comes after all three children are found, so a wrong root type shows up as
      // ClassCastException, not as the missing-view error.
      return new RequestListFilterCustomItemAdapterLayoutBinding((MaterialRippleLayout) rootView,
          clItemMainView, ivItemAvatar, tvItemTitle);
    }
    // Turns the ID that failed into its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

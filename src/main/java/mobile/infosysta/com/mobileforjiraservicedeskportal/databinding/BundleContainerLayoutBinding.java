/*
 * Binds the views of a bundle group container layout (a delete image, a field container, an
 * add-item text and a title) to typed final fields. inflate inflates that layout and hands the
 * root to bind. bind resolves the four children by id in order and returns the binding only if all
 * are present, throwing otherwise.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class BundleContainerLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDeleteBundleGroup;

  @NonNull
  public final LinearLayout llBundleFiledContainer;

  @NonNull
  public final TextView tvAddBundleItem;

  @NonNull
  public final TextView tvBundleTitle;

  private BundleContainerLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivDeleteBundleGroup, @NonNull LinearLayout llBundleFiledContainer,
      @NonNull TextView tvAddBundleItem, @NonNull TextView tvBundleTitle) {
    this.rootView = rootView;
    this.ivDeleteBundleGroup = ivDeleteBundleGroup;
    this.llBundleFiledContainer = llBundleFiledContainer;
    this.tvAddBundleItem = tvAddBundleItem;
    this.tvBundleTitle = tvBundleTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BundleContainerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BundleContainerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only supplies LayoutParams here; attaching happens below, and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.bundle_container_layout, parent, false);
    if (attachToParent) {
      // This throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BundleContainerLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labeled block by break skips the return and reaches the throw, where id names
    // the view that was not found.
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_deleteBundleGroup;
      // The root itself is not searched, so this view must be a descendant of it.
      ImageView ivDeleteBundleGroup = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteBundleGroup == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ll_bundleFiledContainer;
      LinearLayout llBundleFiledContainer = ViewBindings.findChildViewById(rootView, id);
      if (llBundleFiledContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_addBundleItem;
      TextView tvAddBundleItem = ViewBindings.findChildViewById(rootView, id);
      if (tvAddBundleItem == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_bundleTitle;
      TextView tvBundleTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBundleTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes after all four lookups, so a root of another type fails
      // with ClassCastException only when every child is present.
      return new BundleContainerLayoutBinding((ConstraintLayout) rootView, ivDeleteBundleGroup,
          llBundleFiledContainer, tvAddBundleItem, tvBundleTitle);
    }
    // A layout missing both tv_addBundleItem and tv_bundleTitle reports only tv_addBundleItem,
    // because it is looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

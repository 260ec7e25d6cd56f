/*
 * Wraps the chip layout: a ripple container, a content row, an avatar, a label and a clear icon
 * under a ConstraintLayout root. inflate builds the tree, and bind resolves all five children in
 * order. The instance is built only when each child is found; otherwise bind throws with the name
 * of the first one missing.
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

import com.balysv.materialripple.MaterialRippleLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class CustumChipViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public view field here is a descendant found by bind, and none of them is the root.
   */
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ImageView ivChipClear;

  @NonNull
  public final MaterialRippleLayout mrlChipView;

  @NonNull
  public final RoundedImageView rivAvatar;

  @NonNull
  public final TextView tvLabel;

  private CustumChipViewBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout content,
      @NonNull ImageView ivChipClear, @NonNull MaterialRippleLayout mrlChipView,
      @NonNull RoundedImageView rivAvatar, @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.content = content;
    this.ivChipClear = ivChipClear;
    this.mrlChipView = mrlChipView;
    this.rivAvatar = rivAvatar;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustumChipViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned chip is detached and its root carries no layout
    // params taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustumChipViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the chip's own root. The manual addView attaches it
    // only when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.custum_chip_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustumChipViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is content, iv_chipClear, mrl_chipView, riv_avatar, tv_label, and id is
    // assigned before each. For example, if only riv_avatar is absent, the first three lookups
    // succeed, the fourth breaks, and the message names riv_avatar.
    missingId: {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_chipClear;
      ImageView ivChipClear = ViewBindings.findChildViewById(rootView, id);
      if (ivChipClear == null) {
        break missingId;
      }

      id = R.id.mrl_chipView;
      MaterialRippleLayout mrlChipView = ViewBindings.findChildViewById(rootView, id);
      if (mrlChipView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.riv_avatar;
      RoundedImageView rivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (rivAvatar == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_label;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a ConstraintLayout passes every lookup
      // and then fails with ClassCastException.
      return new CustumChipViewBinding((ConstraintLayout) rootView, content, ivChipClear,
          mrlChipView, rivAvatar, tvLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

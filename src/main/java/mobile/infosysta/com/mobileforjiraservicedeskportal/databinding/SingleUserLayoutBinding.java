/*
 * Turns the single-user chip layout into typed references to its avatar, clear icon and name text.
 * inflate builds the tree and calls bind. bind looks up the three children in order and throws an
 * error naming the first missing id. The root is a ConstraintLayout returned by getRoot.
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

import com.makeramen.roundedimageview.RoundedImageView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class SingleUserLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundedImageView ivSingleUserAvatar;

  @NonNull
  public final ImageView ivSingleUserClear;

  @NonNull
  public final TextView tvSingleUserName;

  /**
   * Private; only bind creates instances, once all three children have been found.
   */
  private SingleUserLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedImageView ivSingleUserAvatar, @NonNull ImageView ivSingleUserClear,
      @NonNull TextView tvSingleUserName) {
    this.rootView = rootView;
    this.ivSingleUserAvatar = ivSingleUserAvatar;
    this.ivSingleUserClear = ivSingleUserClear;
    this.tvSingleUserName = tvSingleUserName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleUserLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleUserLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the parent must be non-null, because the view is added to it after
    // inflation.
    View root = inflater.inflate(R.layout.single_user_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleUserLayoutBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.iv_singleUserAvatar;
      RoundedImageView ivSingleUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivSingleUserAvatar == null) {
        break missingId;
      }

      id = R.id.iv_singleUserClear;
      ImageView ivSingleUserClear = ViewBindings.findChildViewById(rootView, id);
      if (ivSingleUserClear == null) {
        break missingId;
      }

      id = R.id.tv_singleUserName;
      TextView tvSingleUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvSingleUserName == null) {
        break missingId;
      }

      // The root is cast only after all three children are found. A wrong root type therefore
      // surfaces here as a ClassCastException, not as the missing-view error.
      return new SingleUserLayoutBinding((ConstraintLayout) rootView, ivSingleUserAvatar,
          ivSingleUserClear, tvSingleUserName);
    }
    // id still names the lookup that broke out of the block. For example, a missing avatar is
    // reported even when the name text is also gone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

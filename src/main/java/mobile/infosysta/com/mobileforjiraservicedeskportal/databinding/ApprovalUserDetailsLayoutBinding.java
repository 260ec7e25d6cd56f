/*
 * Holds typed references for a small layout under a ConstraintLayout root: a RoundedImageView
 * avatar and a user name TextView. inflate builds the views and passes the root to bind, which
 * looks up both children by id. If either is absent, bind throws a NullPointerException naming its
 * id, so a returned binding always has both fields set.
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

import com.makeramen.roundedimageview.RoundedImageView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class ApprovalUserDetailsLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundedImageView ivApprovalAvatar;

  @NonNull
  public final TextView tvApprovalUserName;

  /**
   * Private; only bind creates instances, after both lookups succeed.
   */
  private ApprovalUserDetailsLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedImageView ivApprovalAvatar, @NonNull TextView tvApprovalUserName) {
    this.rootView = rootView;
    this.ivApprovalAvatar = ivApprovalAvatar;
    this.tvApprovalUserName = tvApprovalUserName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApprovalUserDetailsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApprovalUserDetailsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below, so parent only supplies layout params. With
    // attachToParent true, a null parent makes addView fail.
    View root = inflater.inflate(R.layout.approval_user_details_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApprovalUserDetailsLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Breaking out skips construction and reaches the throw with id holding the id that failed.
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_approvalAvatar;
      RoundedImageView ivApprovalAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivApprovalAvatar == null) {
        break missingId;
      }

      // Searched only once the avatar has been found. If the avatar is missing, this id is never
      // set and the message names the avatar.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_approvalUserName;
      TextView tvApprovalUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvApprovalUserName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new ApprovalUserDetailsLayoutBinding((ConstraintLayout) rootView, ivApprovalAvatar,
          tvApprovalUserName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references for a row layout under a ConstraintLayout root: an avatar image, a title
 * text, a message text and a separator. inflate creates the row from the layout resource, adds it
 * to a parent if asked, and passes the root to bind. bind reuses the root as clMainApprovalsView
 * and looks up the other four children by id in order. The first missing child ends bind with an
 * exception naming it.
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

public final class ApprovalDecisionsActivityStreamLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, so getRoot and this field return the same view.
   */
  @NonNull
  public final ConstraintLayout clMainApprovalsView;

  @NonNull
  public final RoundedImageView ivApprovalsUserAvatar;

  @NonNull
  public final TextView tvApprovalMessageText;

  @NonNull
  public final TextView tvApprovalTitleText;

  /**
   * Kept as a plain View, so no subclass methods are available through it.
   */
  @NonNull
  public final View vSeparator;

  /**
   * Private, so every instance comes from bind with all fields checked.
   */
  private ApprovalDecisionsActivityStreamLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMainApprovalsView,
      @NonNull RoundedImageView ivApprovalsUserAvatar, @NonNull TextView tvApprovalMessageText,
      @NonNull TextView tvApprovalTitleText, @NonNull View vSeparator) {
    this.rootView = rootView;
    this.clMainApprovalsView = clMainApprovalsView;
    this.ivApprovalsUserAvatar = ivApprovalsUserAvatar;
    this.tvApprovalMessageText = tvApprovalMessageText;
    this.tvApprovalTitleText = tvApprovalTitleText;
    this.vSeparator = vSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApprovalDecisionsActivityStreamLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent with no attaching gives a root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApprovalDecisionsActivityStreamLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent only shapes layout params. When attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.approval_decisions_activity_stream_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApprovalDecisionsActivityStreamLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // Taken from the root rather than searched, so it cannot fail. The cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout clMainApprovalsView = (ConstraintLayout) rootView;

      // The avatar is checked first. If both the avatar and the title were missing, the message
      // would name only the avatar's id.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_approvalsUserAvatar;
      RoundedImageView ivApprovalsUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivApprovalsUserAvatar == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_approvalMessageText;
      TextView tvApprovalMessageText = ViewBindings.findChildViewById(rootView, id);
      if (tvApprovalMessageText == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_approvalTitleText;
      TextView tvApprovalTitleText = ViewBindings.findChildViewById(rootView, id);
      if (tvApprovalTitleText == null) {
        break missingId;
      }

      id = R.id.v_separator;
      View vSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vSeparator == null) {
        break missingId;
      }

      // The same root is passed twice: once as the root and once as clMainApprovalsView.
      return new ApprovalDecisionsActivityStreamLayoutBinding((ConstraintLayout) rootView,
          clMainApprovalsView, ivApprovalsUserAvatar, tvApprovalMessageText, tvApprovalTitleText,
          vSeparator);
    }
    // Converts the id held at the failing step into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

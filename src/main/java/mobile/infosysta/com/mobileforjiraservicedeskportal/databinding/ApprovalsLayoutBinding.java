/*
 * Holds typed references for a layout under a ConstraintLayout root: a LinearLayout container and
 * two TextViews, a title and a type. inflate builds the view tree and hands its root to bind,
 * which finds the three children by id in order, container first. The first null lookup ends bind
 * with a NullPointerException naming that id. Otherwise bind returns a binding holding all three
 * views.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class ApprovalsLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only the container itself is bound; views added to it later are not tracked by this binding.
   */
  @NonNull
  public final LinearLayout llApprovalsContainer;

  @NonNull
  public final TextView tvApprovalTitle;

  @NonNull
  public final TextView tvApprovalType;

  /**
   * Private; instances come only from bind once all three lookups have succeeded.
   */
  private ApprovalsLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llApprovalsContainer, @NonNull TextView tvApprovalTitle,
      @NonNull TextView tvApprovalType) {
    this.rootView = rootView;
    this.llApprovalsContainer = llApprovalsContainer;
    this.tvApprovalTitle = tvApprovalTitle;
    this.tvApprovalType = tvApprovalType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApprovalsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApprovalsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is never told to attach, so parent only shapes layout params. attachToParent true
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.approvals_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApprovalsLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Each failed check breaks to the throw below with id still set to the id being searched.
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ll_approvalsContainer;
      LinearLayout llApprovalsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llApprovalsContainer == null) {
        break missingId;
      }

      // If the container was found but this title is missing, id now holds the title's id and the
      // message names it.
      id = R.id.tv_approvalTitle;
      TextView tvApprovalTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvApprovalTitle == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_approvalType;
      TextView tvApprovalType = ViewBindings.findChildViewById(rootView, id);
      if (tvApprovalType == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new ApprovalsLayoutBinding((ConstraintLayout) rootView, llApprovalsContainer,
          tvApprovalTitle, tvApprovalType);
    }
    // getResourceName turns the leftover numeric id into the name shown in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

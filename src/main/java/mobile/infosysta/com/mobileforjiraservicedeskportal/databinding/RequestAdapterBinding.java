/*
 * Binds the request_adapter layout, giving typed fields for eleven child views of container,
 * image, text and plain View types. inflate inflates the layout, optionally adds it to a parent,
 * and calls bind. bind looks each child up by id and either returns a complete binding or throws,
 * naming the first id it could not find. Nothing is cached between calls: each bind call repeats
 * all eleven lookups and returns a new object, so callers that reuse a row view must keep the
 * binding they got the first time.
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

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class RequestAdapterBinding implements ViewBinding {
  /**
   * The row's root, returned by getRoot. It is not also exposed as a public field, unlike the
   * fields that are looked up.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clRequestItemWrapper;

  @NonNull
  public final ConstraintLayout clRequestStatusContainer;

  @NonNull
  public final ImageView ivMoreAction;

  @NonNull
  public final ImageView ivReporterAvatar;

  @NonNull
  public final ImageView ivRequestTypeAvatar;

  @NonNull
  public final TextView tvReporterDisplayName;

  @NonNull
  public final TextView tvRequestStatus;

  @NonNull
  public final TextView tvRequestSummary;

  @NonNull
  public final TextView tvRequestType;

  /**
   * Typed as ImageView, and bind looks it up with that type, so code using this field must treat
   * it as an image view.
   */
  @NonNull
  public final ImageView tvStatusArrow;

  /**
   * Typed as plain View, so only View-level properties such as background or visibility are
   * available without a cast.
   */
  @NonNull
  public final View vLeftStatusBackground;

  /**
   * Private so that instances exist only after bind has found every view, which keeps the NonNull
   * promise on each field.
   */
  private RequestAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRequestItemWrapper,
      @NonNull ConstraintLayout clRequestStatusContainer, @NonNull ImageView ivMoreAction,
      @NonNull ImageView ivReporterAvatar, @NonNull ImageView ivRequestTypeAvatar,
      @NonNull TextView tvReporterDisplayName, @NonNull TextView tvRequestStatus,
      @NonNull TextView tvRequestSummary, @NonNull TextView tvRequestType,
      @NonNull ImageView tvStatusArrow, @NonNull View vLeftStatusBackground) {
    this.rootView = rootView;
    this.clRequestItemWrapper = clRequestItemWrapper;
    this.clRequestStatusContainer = clRequestStatusContainer;
    this.ivMoreAction = ivMoreAction;
    this.ivReporterAvatar = ivReporterAvatar;
    this.ivRequestTypeAvatar = ivRequestTypeAvatar;
    this.tvReporterDisplayName = tvReporterDisplayName;
    this.tvRequestStatus = tvRequestStatus;
    this.tvRequestSummary = tvRequestSummary;
    this.tvRequestType = tvRequestType;
    this.tvStatusArrow = tvStatusArrow;
    this.vLeftStatusBackground = vLeftStatusBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching is done by addView below, so the
    // same root reaches bind whether or not it is attached.
    View root = inflater.inflate(R.layout.request_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestAdapterBinding bind(@NonNull View rootView) {
    // Tracks the current lookup so that, after a break, the throw below can report which id
    // failed.
    int id;
    missingId: {
      // Every field in this class comes from a lookup by id; none of them reuses the root view.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_requestItemWrapper;
      ConstraintLayout clRequestItemWrapper = ViewBindings.findChildViewById(rootView, id);
      if (clRequestItemWrapper == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_requestStatusContainer;
      ConstraintLayout clRequestStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (clRequestStatusContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_moreAction;
      ImageView ivMoreAction = ViewBindings.findChildViewById(rootView, id);
      if (ivMoreAction == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_reporterAvatar;
      ImageView ivReporterAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivReporterAvatar == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_requestTypeAvatar;
      ImageView ivRequestTypeAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivRequestTypeAvatar == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_reporterDisplayName;
      TextView tvReporterDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (tvReporterDisplayName == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_requestStatus;
      TextView tvRequestStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestStatus == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_requestSummary;
      TextView tvRequestSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestSummary == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_requestType;
      TextView tvRequestType = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestType == null) {
        break missingId;
      }

      // findChildViewById is generic and returns whatever view has this id, so a view of another
      // type under this id would fail with a ClassCastException at this assignment rather than be
      // reported as missing.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_statusArrow;
      ImageView tvStatusArrow = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusArrow == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.v_leftStatusBackground;
      View vLeftStatusBackground = ViewBindings.findChildViewById(rootView, id);
      if (vLeftStatusBackground == null) {
        break missingId;
      }

      // Reached only when none of the eleven lookups broke out, so every argument is non-null, as
      // the constructor's annotations require.
      return new RequestAdapterBinding((ConstraintLayout) rootView, clRequestItemWrapper,
          clRequestStatusContainer, ivMoreAction, ivReporterAvatar, ivRequestTypeAvatar,
          tvReporterDisplayName, tvRequestStatus, tvRequestSummary, tvRequestType, tvStatusArrow,
          vLeftStatusBackground);
    }
    // For example, if tv_requestSummary is absent, the seven lookups before it succeed, id holds
    // the summary id, and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

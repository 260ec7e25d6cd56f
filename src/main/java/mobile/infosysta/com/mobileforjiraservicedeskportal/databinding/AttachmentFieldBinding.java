/*
 * Binds the views of the attachment field layout to typed final fields, so callers reach them
 * without doing their own id lookups. Both inflate methods inflate that layout and hand the new
 * root to bind, and bind can also be called on a view inflated elsewhere. bind resolves every
 * required child and either returns a full binding or throws, so no field of a returned object is
 * null. getRoot and clAttachmentViewMainContainer both give the same root ConstraintLayout.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class AttachmentFieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  /**
   * bind does not look this view up by id; it casts the root view itself into this field.
   */
  @NonNull
  public final ConstraintLayout clAttachmentViewMainContainer;

  @NonNull
  public final ConstraintLayout clMainView;

  @NonNull
  public final HorizontalScrollView horizontalScrollView;

  @NonNull
  public final ImageView ivTipImage;

  @NonNull
  public final LinearLayout llImageContainer;

  @NonNull
  public final ProgressBar pbAttachmentIndicator;

  @NonNull
  public final TextView tvAddAttachment;

  @NonNull
  public final TextView tvRetry;

  @NonNull
  public final TextView tvTextFieldErrorMessage;

  /**
   * The constructor is private, so instances come only from bind, after every view has been found.
   */
  private AttachmentFieldBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull ConstraintLayout clAttachmentViewMainContainer,
      @NonNull ConstraintLayout clMainView, @NonNull HorizontalScrollView horizontalScrollView,
      @NonNull ImageView ivTipImage, @NonNull LinearLayout llImageContainer,
      @NonNull ProgressBar pbAttachmentIndicator, @NonNull TextView tvAddAttachment,
      @NonNull TextView tvRetry, @NonNull TextView tvTextFieldErrorMessage) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.clAttachmentViewMainContainer = clAttachmentViewMainContainer;
    this.clMainView = clMainView;
    this.horizontalScrollView = horizontalScrollView;
    this.ivTipImage = ivTipImage;
    this.llImageContainer = llImageContainer;
    this.pbAttachmentIndicator = pbAttachmentIndicator;
    this.tvAddAttachment = tvAddAttachment;
    this.tvRetry = tvRetry;
    this.tvTextFieldErrorMessage = tvTextFieldErrorMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is given, so inflate returns the new root, which
    // bind needs, and the parent only supplies LayoutParams.
    View root = inflater.inflate(R.layout.attachment_field, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentFieldBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a failed lookup breaks out of the block, id still
    // holds the missing id.
    int id;
    missingId: {
      id = R.id.cardView;
      // findChildViewById searches the descendants of rootView, not rootView itself, so the root
      // view has to be taken by cast instead.
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // This throws ClassCastException if the layout root is not a ConstraintLayout.
      ConstraintLayout clAttachmentViewMainContainer = (ConstraintLayout) rootView;

      // This id is read from a different R class than R.id.cardView, and the lookup finds the view
      // only if its value matches the id set in the inflated layout.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_mainView;
      ConstraintLayout clMainView = ViewBindings.findChildViewById(rootView, id);
      if (clMainView == null) {
        break missingId;
      }

      id = R.id.horizontalScrollView;
      HorizontalScrollView horizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_tipImage;
      ImageView ivTipImage = ViewBindings.findChildViewById(rootView, id);
      if (ivTipImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ll_imageContainer;
      LinearLayout llImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (llImageContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_attachmentIndicator;
      ProgressBar pbAttachmentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbAttachmentIndicator == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_addAttachment;
      TextView tvAddAttachment = ViewBindings.findChildViewById(rootView, id);
      if (tvAddAttachment == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_retry;
      TextView tvRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvRetry == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_textFieldErrorMessage;
      TextView tvTextFieldErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvTextFieldErrorMessage == null) {
        break missingId;
      }

      return new AttachmentFieldBinding((ConstraintLayout) rootView, cardView,
          clAttachmentViewMainContainer, clMainView, horizontalScrollView, ivTipImage,
          llImageContainer, pbAttachmentIndicator, tvAddAttachment, tvRetry,
          tvTextFieldErrorMessage);
    }
    // Lookups run in field order, so only the first missing view is named; if tvRetry and
    // tvTextFieldErrorMessage are both absent, the message names tvRetry's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

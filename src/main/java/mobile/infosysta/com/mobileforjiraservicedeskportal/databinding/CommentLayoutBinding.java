/*
 * Binds the comment layout: a submit button, a text area, an attachment icon and its container, a
 * loading indicator, two card views, and an included header that is exposed as its own nested
 * binding. The root RelativeLayout doubles as rlMainView. inflate creates the layout and passes
 * the root to bind. bind finds each child by ID in order, binds the header as soon as it is found,
 * and casts the root only at the end.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wang.avi.AVLoadingIndicatorView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class CommentLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button bSubmitComment;

  @NonNull
  public final CardView cardView3;

  @NonNull
  public final CardView cvApprove;

  @NonNull
  public final EditText etTextArea;

  /**
   * A nested binding rather than a raw view; the header's own widgets are reached through it.
   */
  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final ImageView ivAttachment;

  @NonNull
  public final LinearLayout llAttachmentContainer;

  /**
   * Bound as an AVLoadingIndicatorView, while the create screen binding maps the same pb_indicator
   * ID to a ProgressBar; each binding matches only its own layout.
   */
  @NonNull
  public final AVLoadingIndicatorView pbIndicator;

  @NonNull
  public final RelativeLayout rlMainView;

  private CommentLayoutBinding(@NonNull RelativeLayout rootView, @NonNull Button bSubmitComment,
      @NonNull CardView cardView3, @NonNull CardView cvApprove, @NonNull EditText etTextArea,
      @NonNull HeaderBinding header, @NonNull ImageView ivAttachment,
      @NonNull LinearLayout llAttachmentContainer, @NonNull AVLoadingIndicatorView pbIndicator,
      @NonNull RelativeLayout rlMainView) {
    this.rootView = rootView;
    this.bSubmitComment = bSubmitComment;
    this.cardView3 = cardView3;
    this.cvApprove = cvApprove;
    this.etTextArea = etTextArea;
    this.header = header;
    this.ivAttachment = ivAttachment;
    this.llAttachmentContainer = llAttachmentContainer;
    this.pbIndicator = pbIndicator;
    this.rlMainView = rlMainView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; the caller must add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.comment_layout, parent, false);
    // Needs a non-null parent when true; attaching happens before bind, so a missing-view
    // exception leaves the root already attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.b_submitComment;
      Button bSubmitComment = ViewBindings.findChildViewById(rootView, id);
      if (bSubmitComment == null) {
        break missingId;
      }

      // cardView3 is the only lookup here that uses this module's R; the other IDs come from the
      // other R class.
      id = R.id.cardView3;
      CardView cardView3 = ViewBindings.findChildViewById(rootView, id);
      if (cardView3 == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cv_approve;
      CardView cvApprove = ViewBindings.findChildViewById(rootView, id);
      if (cvApprove == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.et_textArea;
      EditText etTextArea = ViewBindings.findChildViewById(rootView, id);
      if (etTextArea == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.header;
      // Found as a plain View, since it is handed to HeaderBinding.bind instead of being stored
      // directly.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header is bound in the middle of the lookup order, right after it is found and before
      // the attachment, container and indicator IDs are checked.
      HeaderBinding binding_header = HeaderBinding.bind(header);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_attachment;
      ImageView ivAttachment = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachment == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ll_attachmentContainer;
      LinearLayout llAttachmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (llAttachmentContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator;
      AVLoadingIndicatorView pbIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbIndicator == null) {
        break missingId;
      }

      // Unlike the check box binding, the cast comes after all lookups, so missing IDs are
      // reported before a wrong root type would raise ClassCastException.
      RelativeLayout rlMainView = (RelativeLayout) rootView;

      return new CommentLayoutBinding((RelativeLayout) rootView, bSubmitComment, cardView3,
          cvApprove, etTextArea, binding_header, ivAttachment, llAttachmentContainer, pbIndicator,
          rlMainView);
    }
    // Turns the ID of the first missing view into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

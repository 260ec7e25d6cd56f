/*
 * Binds the four views of the attachment details layout to typed final fields. inflate creates the
 * layout and passes its root to bind, and bind looks up each child by id, returning a binding only
 * when all four are found and throwing otherwise. Unlike the attachment field binding, no field
 * aliases the root, so the root is reached only through getRoot.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class AttachmentFieldDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMainView;

  @NonNull
  public final HorizontalScrollView horizontalScrollView;

  @NonNull
  public final LinearLayout llImageContainer;

  @NonNull
  public final ProgressBar pbAttachmentIndicator;

  private AttachmentFieldDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMainView, @NonNull HorizontalScrollView horizontalScrollView,
      @NonNull LinearLayout llImageContainer, @NonNull ProgressBar pbAttachmentIndicator) {
    this.rootView = rootView;
    this.clMainView = clMainView;
    this.horizontalScrollView = horizontalScrollView;
    this.llImageContainer = llImageContainer;
    this.pbAttachmentIndicator = pbAttachmentIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentFieldDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not turned into LayoutParams and
    // nothing is attached, so the caller adds the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentFieldDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.attachment_field_details, parent, false);
    if (attachToParent) {
      // The view is attached before bind runs, so if a required child is missing, the exception is
      // thrown with the view already inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentFieldDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below, and only a run where
    // all four lookups succeed reaches the return.
    missingId: {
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

      // The root is cast to ConstraintLayout only here, after all lookups, so a root of another
      // type fails with ClassCastException rather than with the missing-view error.
      return new AttachmentFieldDetailsBinding((ConstraintLayout) rootView, clMainView,
          horizontalScrollView, llImageContainer, pbAttachmentIndicator);
    }
    // getResourceName turns the int id into its resource name for the message, giving a name
    // ending in id/pb_attachmentIndicator when only the progress bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

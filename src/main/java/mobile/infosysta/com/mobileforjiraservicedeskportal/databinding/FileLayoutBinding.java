/*
 * Binds the file card layout to typed final fields so callers reach its child views without
 * lookups of their own. Both inflate overloads build the view tree and pass its root to bind. bind
 * finds seven required children by id in a fixed order and builds the holder through the private
 * constructor, or throws an exception naming the first absent view. getRoot returns the top
 * ConstraintLayout, which bind also stores as clFileMainView.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daimajia.numberprogressbar.NumberProgressBar;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class FileLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; when built through bind this is the same object as clFileMainView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clFileMainView;

  @NonNull
  public final CardView cvFileCard;

  @NonNull
  public final ImageView ivFileDeleteImage;

  @NonNull
  public final TextView ivFileImage;

  @NonNull
  public final NumberProgressBar npbFileProgress;

  @NonNull
  public final TextView tvFileErrorLabel;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvFileSize;

  /**
   * Private, so every instance comes from bind, which has already checked each argument for null.
   */
  private FileLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clFileMainView, @NonNull CardView cvFileCard,
      @NonNull ImageView ivFileDeleteImage, @NonNull TextView ivFileImage,
      @NonNull NumberProgressBar npbFileProgress, @NonNull TextView tvFileErrorLabel,
      @NonNull TextView tvFileName, @NonNull TextView tvFileSize) {
    this.rootView = rootView;
    this.clFileMainView = clFileMainView;
    this.cvFileCard = cvFileCard;
    this.ivFileDeleteImage = ivFileDeleteImage;
    this.ivFileImage = ivFileImage;
    this.npbFileProgress = npbFileProgress;
    this.tvFileErrorLabel = tvFileErrorLabel;
    this.tvFileName = tvFileName;
    this.tvFileSize = tvFileSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the XML root have no container to resolve against,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that parent
    // while still returning the inflated root rather than the parent, which is the view bind
    // needs.
    View root = inflater.inflate(R.layout.file_layout, parent, false);
    // attachToParent true requires a non-null parent; otherwise addView is called on null and
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The root itself is the main view, so this cast throws a ClassCastException if the layout's
      // top element is not a ConstraintLayout.
      ConstraintLayout clFileMainView = (ConstraintLayout) rootView;

      // id is set before each lookup so that, after a break, it still holds the id of the view
      // just looked for.
      id = R.id.cv_fileCard;
      CardView cvFileCard = ViewBindings.findChildViewById(rootView, id);
      if (cvFileCard == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_fileDeleteImage;
      ImageView ivFileDeleteImage = ViewBindings.findChildViewById(rootView, id);
      if (ivFileDeleteImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_fileImage;
      TextView ivFileImage = ViewBindings.findChildViewById(rootView, id);
      if (ivFileImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.npb_fileProgress;
      NumberProgressBar npbFileProgress = ViewBindings.findChildViewById(rootView, id);
      if (npbFileProgress == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_fileErrorLabel;
      TextView tvFileErrorLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFileErrorLabel == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_fileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_fileSize;
      TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFileSize == null) {
        break missingId;
      }

      return new FileLayoutBinding((ConstraintLayout) rootView, clFileMainView, cvFileCard,
          ivFileDeleteImage, ivFileImage, npbFileProgress, tvFileErrorLabel, tvFileName,
          tvFileSize);
    }
    // Checks stop at the first gap: if only cv_fileCard is absent, the message ends with that
    // view's full package:type/entry resource name, and the later six views are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of the image item layout: the image, edit and delete icons, a
 * numeric progress bar and an error label. inflate creates the layout and passes its root to bind,
 * and bind may also be called on a view inflated elsewhere. bind checks each child in turn and
 * throws on the first one absent, so every field of a constructed binding is set.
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

import com.daimajia.numberprogressbar.NumberProgressBar;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class ImageLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the root; bind assigns it by casting the root, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout clImageMainView;

  @NonNull
  public final ImageView deleteImage;

  @NonNull
  public final ImageView editImage;

  @NonNull
  public final ImageView image;

  @NonNull
  public final NumberProgressBar npbImageProgress;

  @NonNull
  public final TextView tvImageErrorLabel;

  private ImageLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clImageMainView, @NonNull ImageView deleteImage,
      @NonNull ImageView editImage, @NonNull ImageView image,
      @NonNull NumberProgressBar npbImageProgress, @NonNull TextView tvImageErrorLabel) {
    this.rootView = rootView;
    this.clImageMainView = clImageMainView;
    this.deleteImage = deleteImage;
    this.editImage = editImage;
    this.image = image;
    this.npbImageProgress = npbImageProgress;
    this.tvImageErrorLabel = tvImageErrorLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the layout root; with attachToParent true, parent must
    // be non-null for addView.
    View root = inflater.inflate(R.layout.image_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break out of this block leaves it holding the id
    // of the first missing view; for example, if image is absent after deleteImage and editImage
    // were found, the message names image.
    missingId: {
      // Throws ClassCastException, not the missing-view exception, if the root is not a
      // ConstraintLayout.
      ConstraintLayout clImageMainView = (ConstraintLayout) rootView;

      id = R.id.deleteImage;
      ImageView deleteImage = ViewBindings.findChildViewById(rootView, id);
      if (deleteImage == null) {
        break missingId;
      }

      id = R.id.editImage;
      ImageView editImage = ViewBindings.findChildViewById(rootView, id);
      if (editImage == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.npb_imageProgress;
      NumberProgressBar npbImageProgress = ViewBindings.findChildViewById(rootView, id);
      if (npbImageProgress == null) {
        break missingId;
      }

      id = R.id.tv_imageErrorLabel;
      TextView tvImageErrorLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvImageErrorLabel == null) {
        break missingId;
      }

      return new ImageLayoutBinding((ConstraintLayout) rootView, clImageMainView, deleteImage,
          editImage, image, npbImageProgress, tvImageErrorLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of the image crop layout: a crop view and an included header,
 * which is wrapped in its own HeaderBinding. inflate builds the layout and passes its root to
 * bind, and bind finds both children by id, throwing if either is absent.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.edmodo.cropper.CropImageView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class ImageCropFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CropImageView civCropView;

  /**
   * A nested binding over the included header view, created in bind, rather than a plain view
   * reference.
   */
  @NonNull
  public final HeaderBinding header;

  private ImageCropFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CropImageView civCropView, @NonNull HeaderBinding header) {
    this.rootView = rootView;
    this.civCropView = civCropView;
    this.header = header;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageCropFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageCropFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is this layout's root, not parent; attaching, when
    // asked for, happens through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.image_crop_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageCropFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.civ_cropView;
      CropImageView civCropView = ViewBindings.findChildViewById(rootView, id);
      if (civCropView == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // If the header view lacks one of its own children, HeaderBinding.bind throws with that
      // inner id, and this method does not catch it.
      HeaderBinding binding_header = HeaderBinding.bind(header);

      return new ImageCropFragmentBinding((ConstraintLayout) rootView, civCropView,
          binding_header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of the full-screen image layout: an included header, wrapped in
 * a HeaderBinding, and a gesture image view. inflate creates the layout and hands its root to
 * bind, which finds both children by id and throws if either is missing.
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

import com.alexvasilkov.gestures.views.GestureImageView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class ImageViewFullScreenFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeaderBinding header;

  /**
   * Found by the id snappy_image_viewer, which is looked up only after the header has been bound.
   */
  @NonNull
  public final GestureImageView snappyImageViewer;

  private ImageViewFullScreenFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderBinding header, @NonNull GestureImageView snappyImageViewer) {
    this.rootView = rootView;
    this.header = header;
    this.snappyImageViewer = snappyImageViewer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageViewFullScreenFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageViewFullScreenFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.image_view_full_screen_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageViewFullScreenFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The header is checked and bound first, so a missing or incomplete header is reported
      // before the image view is looked up; errors inside the header come from HeaderBinding.bind
      // and name the inner id.
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      HeaderBinding binding_header = HeaderBinding.bind(header);

      id = R.id.snappy_image_viewer;
      GestureImageView snappyImageViewer = ViewBindings.findChildViewById(rootView, id);
      if (snappyImageViewer == null) {
        break missingId;
      }

      return new ImageViewFullScreenFragmentBinding((ConstraintLayout) rootView, binding_header,
          snappyImageViewer);
    }
    // Reached only through a break, with id naming the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

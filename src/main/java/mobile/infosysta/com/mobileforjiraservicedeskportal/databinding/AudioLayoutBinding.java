/*
 * Binds the views of the audio item layout to typed final fields: a delete image, a
 * NumberProgressBar, and text views for the name, the size, the error label and ivAudioImage.
 * Callers get a binding from inflate, which inflates the layout and calls bind, or from bind on an
 * existing view. bind checks six children by id and throws on the first one missing.
 * clAudioMainView is the root itself and needs no lookup.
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

public final class AudioLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAudioMainView;

  @NonNull
  public final ImageView ivAudioDeleteImage;

  @NonNull
  public final TextView ivAudioImage;

  @NonNull
  public final NumberProgressBar npbAudioProgress;

  @NonNull
  public final TextView tvAudioErrorLabel;

  @NonNull
  public final TextView tvAudioName;

  @NonNull
  public final TextView tvAudioSize;

  /**
   * The constructor is private, so instances come only from bind, after every child has been
   * found.
   */
  private AudioLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAudioMainView, @NonNull ImageView ivAudioDeleteImage,
      @NonNull TextView ivAudioImage, @NonNull NumberProgressBar npbAudioProgress,
      @NonNull TextView tvAudioErrorLabel, @NonNull TextView tvAudioName,
      @NonNull TextView tvAudioSize) {
    this.rootView = rootView;
    this.clAudioMainView = clAudioMainView;
    this.ivAudioDeleteImage = ivAudioDeleteImage;
    this.ivAudioImage = ivAudioImage;
    this.npbAudioProgress = npbAudioProgress;
    this.tvAudioErrorLabel = tvAudioErrorLabel;
    this.tvAudioName = tvAudioName;
    this.tvAudioSize = tvAudioSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.audio_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast first, before any lookup, so a root that is not a ConstraintLayout fails
      // with ClassCastException even if every child is present.
      ConstraintLayout clAudioMainView = (ConstraintLayout) rootView;

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_audioDeleteImage;
      ImageView ivAudioDeleteImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAudioDeleteImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_audioImage;
      // findChildViewById is generic, so its result is cast to TextView here; a view of another
      // type under this id throws ClassCastException instead of reaching the null check.
      TextView ivAudioImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAudioImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.npb_audioProgress;
      NumberProgressBar npbAudioProgress = ViewBindings.findChildViewById(rootView, id);
      if (npbAudioProgress == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_audioErrorLabel;
      TextView tvAudioErrorLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioErrorLabel == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_audioName;
      TextView tvAudioName = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioName == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_audioSize;
      TextView tvAudioSize = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioSize == null) {
        break missingId;
      }

      // rootView and clAudioMainView are passed as the same object, so getRoot() and
      // clAudioMainView refer to one view.
      return new AudioLayoutBinding((ConstraintLayout) rootView, clAudioMainView, ivAudioDeleteImage,
          ivAudioImage, npbAudioProgress, tvAudioErrorLabel, tvAudioName, tvAudioSize);
    }
    // This line is reached only by a break, with id holding the first missing id in lookup order;
    // a layout that has the other five views but no tv_audioSize gives a message naming
    // tv_audioSize.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the video layout, a ConstraintLayout root holding a card, delete and preview images, a
 * progress bar and an error label. Both inflate overloads produce the root and pass it to bind,
 * which can also wrap an existing view. bind resolves the five children in declaration order and
 * returns an instance only when all five are found. Otherwise it throws NullPointerException
 * naming the first id that was missing.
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

public final class VideoLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A direct lookup by id, unlike layouts that reuse their root as the card or main view.
   */
  @NonNull
  public final CardView cardView2;

  /**
   * Declared as an ImageView; the element under this id must be one, or bind's assignment throws
   * ClassCastException.
   */
  @NonNull
  public final ImageView ivVideoDeleteImage;

  @NonNull
  public final ImageView ivVideoImage;

  @NonNull
  public final NumberProgressBar npbVideoProgress;

  @NonNull
  public final TextView tvVideoErrorLabel;

  private VideoLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView2,
      @NonNull ImageView ivVideoDeleteImage, @NonNull ImageView ivVideoImage,
      @NonNull NumberProgressBar npbVideoProgress, @NonNull TextView tvVideoErrorLabel) {
    this.rootView = rootView;
    this.cardView2 = cardView2;
    this.ivVideoDeleteImage = ivVideoDeleteImage;
    this.ivVideoImage = ivVideoImage;
    this.npbVideoProgress = npbVideoProgress;
    this.tvVideoErrorLabel = tvVideoErrorLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to derive layout params; attaching happens below so the inflater
    // returns the video root, not the parent.
    View root = inflater.inflate(R.layout.video_layout, parent, false);
    if (attachToParent) {
      // Reached only with attachToParent true, which therefore needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // First check; if the card and any later child are missing, the error names cardView2.
      id = R.id.cardView2;
      CardView cardView2 = ViewBindings.findChildViewById(rootView, id);
      if (cardView2 == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_videoDeleteImage;
      ImageView ivVideoDeleteImage = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoDeleteImage == null) {
        break missingId;
      }

      // Reached only after the delete image was found; a missing preview image is reported as
      // iv_videoImage.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_videoImage;
      ImageView ivVideoImage = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.npb_videoProgress;
      // The generic lookup is cast to NumberProgressBar on assignment, so a view of another type
      // here fails with ClassCastException.
      NumberProgressBar npbVideoProgress = ViewBindings.findChildViewById(rootView, id);
      if (npbVideoProgress == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_videoErrorLabel;
      // The last of five checks; success leads straight to construction below.
      TextView tvVideoErrorLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoErrorLabel == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; every child passed here has already been checked
      // as non-null.
      return new VideoLayoutBinding((ConstraintLayout) rootView, cardView2, ivVideoDeleteImage,
          ivVideoImage, npbVideoProgress, tvVideoErrorLabel);
    }
    // The message uses the resource's full name, e.g. "...:id/tv_videoErrorLabel" when only the
    // error label is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

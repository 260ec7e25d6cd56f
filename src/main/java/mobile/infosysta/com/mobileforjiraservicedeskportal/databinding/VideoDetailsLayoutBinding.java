/*
 * Binds the video details layout, whose ConstraintLayout root doubles as clVideoMainView and holds
 * a card, a file label, a progress bar, an error label and name and size labels. bind treats the
 * root as the main view without a lookup, then resolves the six children in declaration order. The
 * first absent id ends the checks and is reported through NullPointerException. A returned
 * instance therefore has every field non-null, and the inflate overloads reach it only through
 * bind.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daimajia.numberprogressbar.NumberProgressBar;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class VideoDetailsLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind fills it from the root cast rather than an id lookup.
   */
  @NonNull
  public final ConstraintLayout clVideoMainView;

  @NonNull
  public final CardView cvVideoCard;

  /**
   * Typed as a TextView; the assignment in bind casts the found view, so the element under this id
   * must be a TextView or a subclass.
   */
  @NonNull
  public final TextView ivVideoFileImage;

  @NonNull
  public final NumberProgressBar npbVideoFileProgress;

  @NonNull
  public final TextView tvVideoFileErrorLabel;

  @NonNull
  public final TextView tvVideoName;

  @NonNull
  public final TextView tvVideoSize;

  private VideoDetailsLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clVideoMainView, @NonNull CardView cvVideoCard,
      @NonNull TextView ivVideoFileImage, @NonNull NumberProgressBar npbVideoFileProgress,
      @NonNull TextView tvVideoFileErrorLabel, @NonNull TextView tvVideoName,
      @NonNull TextView tvVideoSize) {
    this.rootView = rootView;
    this.clVideoMainView = clVideoMainView;
    this.cvVideoCard = cvVideoCard;
    this.ivVideoFileImage = ivVideoFileImage;
    this.npbVideoFileProgress = npbVideoFileProgress;
    this.tvVideoFileErrorLabel = tvVideoFileErrorLabel;
    this.tvVideoName = tvVideoName;
    this.tvVideoSize = tvVideoSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoDetailsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate; the root has no container layout params until added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoDetailsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the return value; the optional attach follows
    // through addView.
    View root = inflater.inflate(R.layout.video_details_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoDetailsLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Because the root is reused as the main view, it is never checked by id and can never be
      // named in the missing-view message.
      ConstraintLayout clVideoMainView = (ConstraintLayout) rootView;

      // First of six ordered checks; e.g. if the card and the size label are both absent, the
      // message names cv_videoCard.
      id = R.id.cv_videoCard;
      CardView cvVideoCard = ViewBindings.findChildViewById(rootView, id);
      if (cvVideoCard == null) {
        break missingId;
      }

      id = R.id.iv_videoFileImage;
      // A view of another type under this id throws ClassCastException here instead of taking the
      // missing-view path.
      TextView ivVideoFileImage = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoFileImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.npb_videoFileProgress;
      // The element must be a NumberProgressBar from the imported progress bar library, or the
      // implicit cast fails.
      NumberProgressBar npbVideoFileProgress = ViewBindings.findChildViewById(rootView, id);
      if (npbVideoFileProgress == null) {
        break missingId;
      }

      id = R.id.tv_videoFileErrorLabel;
      TextView tvVideoFileErrorLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoFileErrorLabel == null) {
        break missingId;
      }

      id = R.id.tv_videoName;
      TextView tvVideoName = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoName == null) {
        break missingId;
      }

      // The last check; reaching the return below means all six children were found.
      id = R.id.tv_videoSize;
      TextView tvVideoSize = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoSize == null) {
        break missingId;
      }

      // Requires the top-level element to be a ConstraintLayout; the same object fills both
      // rootView and clVideoMainView.
      return new VideoDetailsLayoutBinding((ConstraintLayout) rootView, clVideoMainView,
          cvVideoCard, ivVideoFileImage, npbVideoFileProgress, tvVideoFileErrorLabel, tvVideoName,
          tvVideoSize);
    }
    // For example, a layout lacking only tv_videoSize produces "Missing required view with ID:
    // ...:id/tv_videoSize".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

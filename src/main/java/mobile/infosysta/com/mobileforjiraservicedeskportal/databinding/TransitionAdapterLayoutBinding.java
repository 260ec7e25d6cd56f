/*
 * Binds the transition adapter row layout: a ConstraintLayout root with an image and a name label.
 * bind does not look the main view up by id; it treats the root itself as clTransitionMainView, so
 * that field and getRoot return the same object. The two remaining children are resolved in order,
 * image first and then name, and the first one missing decides the exception message.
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

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class TransitionAdapterLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind fills it from the root cast, not from a child lookup.
   */
  @NonNull
  public final ConstraintLayout clTransitionMainView;

  @NonNull
  public final ImageView ivTransitionImage;

  @NonNull
  public final TextView tvTransitionName;

  private TransitionAdapterLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTransitionMainView, @NonNull ImageView ivTransitionImage,
      @NonNull TextView tvTransitionName) {
    this.rootView = rootView;
    this.clTransitionMainView = clTransitionMainView;
    this.ivTransitionImage = ivTransitionImage;
    this.tvTransitionName = tvTransitionName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransitionAdapterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attach; the caller must add the returned root
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransitionAdapterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root, which bind needs; with true the
    // inflater would return the parent instead.
    View root = inflater.inflate(R.layout.transition_adapter_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransitionAdapterLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Because the main view is the root itself, no id check runs for it and the missing-view
      // message can never name it.
      ConstraintLayout clTransitionMainView = (ConstraintLayout) rootView;

      id = R.id.iv_transitionImage;
      ImageView ivTransitionImage = ViewBindings.findChildViewById(rootView, id);
      if (ivTransitionImage == null) {
        break missingId;
      }

      // Reached only if the image was found; when both children are missing the message names
      // iv_transitionImage because it is checked first.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_transitionName;
      TextView tvTransitionName = ViewBindings.findChildViewById(rootView, id);
      if (tvTransitionName == null) {
        break missingId;
      }

      return new TransitionAdapterLayoutBinding((ConstraintLayout) rootView,
          clTransitionMainView, ivTransitionImage, tvTransitionName);
    }
    // Resolves the numeric id kept in id into its resource name for the message, e.g.
    // "...:id/tv_transitionName" when only the label is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed references to the splash screen's image and progress bar. inflate builds the splash
 * layout and passes its root to bind. bind looks up the image first and the progress bar second,
 * beneath the root. If either is missing, it throws a NullPointerException naming that id.
 * Otherwise it wraps the ConstraintLayout root, which getRoot returns.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class ActivitySplashScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView SplashScreenImage;

  @NonNull
  public final ProgressBar pbIndicator;

  /**
   * Only bind calls this, once both lookups succeeded, so both views are non-null.
   */
  private ActivitySplashScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView SplashScreenImage, @NonNull ProgressBar pbIndicator) {
    this.rootView = rootView;
    this.SplashScreenImage = SplashScreenImage;
    this.pbIndicator = pbIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With parent supplied and false passed, the root gets the parent's layout parameters but is
    // added only by the addView call below. That call requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_splash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashScreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup stores its id and breaks to the throw after this block. If both views are
    // missing, only the image is reported, since it is checked first.
    missingId: {
      ImageView SplashScreenImage = ViewBindings.findChildViewById(rootView, R.id.SplashScreenImage);
      if (SplashScreenImage == null) {
        id = R.id.SplashScreenImage;
        break missingId;
      }

      ProgressBar pbIndicator = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator);
      if (pbIndicator == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator;
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout with another root type throws
      // ClassCastException here.
      return new ActivitySplashScreenBinding((ConstraintLayout) rootView, SplashScreenImage,
          pbIndicator);
    }
    // The stored id is turned into its resource name for the exception message. An id unknown to
    // the resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed references to the views of the reset-password screen, whose root is a ScrollView.
 * inflate builds the reset-password layout and passes its root to bind. bind looks up the six
 * required views beneath the root in a fixed order. The first null lookup ends the search and
 * becomes a NullPointerException naming that view's id. Otherwise bind casts the root and
 * constructs the object, whose getRoot returns that same ScrollView.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.textfield.TextInputEditText;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class ActivityResetPasswordBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button bRecoverPassword;

  @NonNull
  public final ConstraintLayout clIconImageBackground;

  @NonNull
  public final MaterialRippleLayout mpRecoverPassword;

  @NonNull
  public final ProgressBar pbIndicator;

  @NonNull
  public final TextInputEditText tietUserNameEditText;

  @NonNull
  public final RelativeLayout tilUserName;

  /**
   * Only bind calls this, after all six lookups succeeded, so every argument is non-null.
   */
  private ActivityResetPasswordBinding(@NonNull ScrollView rootView,
      @NonNull Button bRecoverPassword, @NonNull ConstraintLayout clIconImageBackground,
      @NonNull MaterialRippleLayout mpRecoverPassword, @NonNull ProgressBar pbIndicator,
      @NonNull TextInputEditText tietUserNameEditText, @NonNull RelativeLayout tilUserName) {
    this.rootView = rootView;
    this.bRecoverPassword = bRecoverPassword;
    this.clIconImageBackground = clIconImageBackground;
    this.mpRecoverPassword = mpRecoverPassword;
    this.pbIndicator = pbIndicator;
    this.tietUserNameEditText = tietUserNameEditText;
    this.tilUserName = tilUserName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the root to a window
    // or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout parameters from the parent but does not add
    // it. The addView call below does that only when attachToParent is true, which then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResetPasswordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup records its id and breaks to the throw after the block. So if, say, both the
    // indicator and the username field are missing, only the indicator is reported, because it is
    // checked first.
    missingId: {
      Button bRecoverPassword = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.b_recoverPassword);
      if (bRecoverPassword == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.b_recoverPassword;
        break missingId;
      }

      ConstraintLayout clIconImageBackground = ViewBindings.findChildViewById(rootView, R.id.cl_icon_image_background);
      if (clIconImageBackground == null) {
        id = R.id.cl_icon_image_background;
        break missingId;
      }

      MaterialRippleLayout mpRecoverPassword = ViewBindings.findChildViewById(rootView, R.id.mp_recoverPassword);
      if (mpRecoverPassword == null) {
        id = R.id.mp_recoverPassword;
        break missingId;
      }

      ProgressBar pbIndicator = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator);
      if (pbIndicator == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator;
        break missingId;
      }

      // The generic return of findChildViewById means a view with this id but of another class
      // throws ClassCastException at this assignment.
      TextInputEditText tietUserNameEditText = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.tiet_userNameEditText);
      if (tietUserNameEditText == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.tiet_userNameEditText;
        break missingId;
      }

      RelativeLayout tilUserName = ViewBindings.findChildViewById(rootView, R.id.til_userName);
      if (tilUserName == null) {
        id = R.id.til_userName;
        break missingId;
      }

      // Reached only when all six lookups returned non-null. The root is cast to ScrollView here,
      // so a different root type throws ClassCastException.
      return new ActivityResetPasswordBinding((ScrollView) rootView, bRecoverPassword,
          clIconImageBackground, mpRecoverPassword, pbIndicator, tietUserNameEditText, tilUserName);
    }
    // The numeric id is turned into its resource name for the message. An id absent from the
    // resources throws Resources.NotFoundException from getResourceName instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

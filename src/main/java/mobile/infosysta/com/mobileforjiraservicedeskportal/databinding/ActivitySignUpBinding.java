/*
 * Gives typed, final references to the sign-up screen's views, whose root is a ScrollView. Either
 * inflate method builds the sign-up layout and hands the root to bind. bind finds each of the
 * twelve child views by id beneath the root, in declaration order. On the first one missing, it
 * throws a NullPointerException naming that id. Once all are found, it passes them with the cast
 * root to the private constructor. getRoot returns that root for the caller to display or attach.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import CustomComponent.CustomEditText;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.textfield.TextInputEditText;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class ActivitySignUpBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button bSignUp;

  @NonNull
  public final ConstraintLayout clIconImageBackground;

  @NonNull
  public final MaterialRippleLayout mpLogin;

  @NonNull
  public final ProgressBar pbIndicator;

  @NonNull
  public final TextInputEditText tietEmailEditText;

  @NonNull
  public final TextInputEditText tietFullNameEditText;

  @NonNull
  public final CustomEditText tietPasswordEditText;

  @NonNull
  public final RelativeLayout tilEmail;

  @NonNull
  public final RelativeLayout tilFullName;

  @NonNull
  public final RelativeLayout tilPassword;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvSignUpTitle;

  /**
   * Only bind calls this, after every lookup succeeded, so none of the arguments is null.
   */
  private ActivitySignUpBinding(@NonNull ScrollView rootView, @NonNull Button bSignUp,
      @NonNull ConstraintLayout clIconImageBackground, @NonNull MaterialRippleLayout mpLogin,
      @NonNull ProgressBar pbIndicator, @NonNull TextInputEditText tietEmailEditText,
      @NonNull TextInputEditText tietFullNameEditText, @NonNull CustomEditText tietPasswordEditText,
      @NonNull RelativeLayout tilEmail, @NonNull RelativeLayout tilFullName,
      @NonNull RelativeLayout tilPassword, @NonNull TextView tvLogin,
      @NonNull TextView tvSignUpTitle) {
    this.rootView = rootView;
    this.bSignUp = bSignUp;
    this.clIconImageBackground = clIconImageBackground;
    this.mpLogin = mpLogin;
    this.pbIndicator = pbIndicator;
    this.tietEmailEditText = tietEmailEditText;
    this.tietFullNameEditText = tietFullNameEditText;
    this.tietPasswordEditText = tietPasswordEditText;
    this.tilEmail = tilEmail;
    this.tilFullName = tilFullName;
    this.tilPassword = tilPassword;
    this.tvLogin = tvLogin;
    this.tvSignUpTitle = tvSignUpTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignUpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no layout parameters from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent with false lets the inflater build layout parameters from the parent while
    // leaving the view unattached. Attaching is done explicitly below, and only when requested. In
    // that case parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_sign_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignUpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup follows the same pattern: a null result stores the id and breaks out of the
    // block to the throw. Only the first missing view in this order is reported. For example, if
    // the email and password fields are both absent, the message names the email field, because
    // its check comes first.
    missingId: {
      Button bSignUp = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.b_signUp);
      if (bSignUp == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.b_signUp;
        break missingId;
      }

      ConstraintLayout clIconImageBackground = ViewBindings.findChildViewById(rootView, R.id.cl_icon_image_background);
      if (clIconImageBackground == null) {
        id = R.id.cl_icon_image_background;
        break missingId;
      }

      MaterialRippleLayout mpLogin = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.mp_login);
      if (mpLogin == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.mp_login;
        break missingId;
      }

      ProgressBar pbIndicator = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator);
      if (pbIndicator == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator;
        break missingId;
      }

      TextInputEditText tietEmailEditText = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.tiet_emailEditText);
      if (tietEmailEditText == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.tiet_emailEditText;
        break missingId;
      }

      TextInputEditText tietFullNameEditText = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.tiet_fullNameEditText);
      if (tietFullNameEditText == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.tiet_fullNameEditText;
        break missingId;
      }

      // findChildViewById returns the view under the declared type, so a view with this id that is
      // not a CustomEditText throws ClassCastException at this assignment rather than the
      // missing-view error.
      CustomEditText tietPasswordEditText = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.tiet_passwordEditText);
      if (tietPasswordEditText == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.tiet_passwordEditText;
        break missingId;
      }

      RelativeLayout tilEmail = ViewBindings.findChildViewById(rootView, R.id.til_email);
      if (tilEmail == null) {
        id = R.id.til_email;
        break missingId;
      }

      RelativeLayout tilFullName = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.til_fullName);
      if (tilFullName == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.til_fullName;
        break missingId;
      }

      RelativeLayout tilPassword = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.til_password);
      if (tilPassword == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.til_password;
        break missingId;
      }

      TextView tvLogin = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.tv_login);
      if (tvLogin == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_login;
        break missingId;
      }

      TextView tvSignUpTitle = ViewBindings.findChildViewById(rootView, R.id.tv_signUpTitle);
      if (tvSignUpTitle == null) {
        id = R.id.tv_signUpTitle;
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null. The root is cast to ScrollView
      // here, so a layout with a different root type throws ClassCastException.
      return new ActivitySignUpBinding((ScrollView) rootView, bSignUp, clIconImageBackground,
          mpLogin, pbIndicator, tietEmailEditText, tietFullNameEditText, tietPasswordEditText,
          tilEmail, tilFullName, tilPassword, tvLogin, tvSignUpTitle);
    }
    // getResourceName converts the stored numeric id into a package:type/name string for the
    // message. An id unknown to the resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

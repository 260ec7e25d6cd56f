/*
 * Gives typed, final references to the login screen's views, whose root is a ScrollView. inflate
 * builds the login layout and hands its root to bind. bind looks up each required view by id
 * beneath the root, in the order the fields are declared. It stops at the first missing view and
 * throws with that id's resource name; otherwise it constructs the object. The svLoginScrollView
 * field and getRoot return the same root instance, because bind takes that view by casting the
 * root instead of looking it up.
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

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button bLogin;

  @NonNull
  public final ConstraintLayout clIconImageBackground;

  @NonNull
  public final MaterialRippleLayout mpLogin;

  @NonNull
  public final ProgressBar pbIndicator;

  /**
   * This is the same object as rootView, taken in bind from the cast root.
   */
  @NonNull
  public final ScrollView svLoginScrollView;

  @NonNull
  public final CustomEditText tietPasswordEditText;

  @NonNull
  public final TextInputEditText tietUserNameEditText;

  @NonNull
  public final RelativeLayout tilPassword;

  @NonNull
  public final RelativeLayout tilUserName;

  @NonNull
  public final TextView tvLoginTitle;

  @NonNull
  public final TextView tvRecoverPassword;

  @NonNull
  public final TextView tvSignUp;

  /**
   * Only bind calls this, after every lookup returned non-null, so none of the thirteen arguments
   * is null.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull Button bLogin,
      @NonNull ConstraintLayout clIconImageBackground, @NonNull MaterialRippleLayout mpLogin,
      @NonNull ProgressBar pbIndicator, @NonNull ScrollView svLoginScrollView,
      @NonNull CustomEditText tietPasswordEditText, @NonNull TextInputEditText tietUserNameEditText,
      @NonNull RelativeLayout tilPassword, @NonNull RelativeLayout tilUserName,
      @NonNull TextView tvLoginTitle, @NonNull TextView tvRecoverPassword,
      @NonNull TextView tvSignUp) {
    this.rootView = rootView;
    this.bLogin = bLogin;
    this.clIconImageBackground = clIconImageBackground;
    this.mpLogin = mpLogin;
    this.pbIndicator = pbIndicator;
    this.svLoginScrollView = svLoginScrollView;
    this.tietPasswordEditText = tietPasswordEditText;
    this.tietUserNameEditText = tietUserNameEditText;
    this.tilPassword = tilPassword;
    this.tilUserName = tilUserName;
    this.tvLoginTitle = tvLoginTitle;
    this.tvRecoverPassword = tvRecoverPassword;
    this.tvSignUp = tvSignUp;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With parent supplied and false passed, the inflater can take layout parameters from the
    // parent without adding the view. The addView call below adds it only when asked.
    // attachToParent set to true requires a non-null parent, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block gives every failed lookup one exit. A null result stores its id and
    // breaks out to the throw below. So only the first missing view is reported, in the order the
    // checks appear here, even when several are absent.
    missingId: {
      // findChildViewById returns the view under its generic type, so a view with this id but of
      // another class fails with ClassCastException at the assignment, not with the missing-view
      // message.
      Button bLogin = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.b_login);
      if (bLogin == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.b_login;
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

      // findChildViewById searches only the root's descendants, so the root ScrollView itself is
      // taken by casting. A root that is not a ScrollView throws ClassCastException here.
      ScrollView svLoginScrollView = (ScrollView) rootView;

      CustomEditText tietPasswordEditText = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.tiet_passwordEditText);
      if (tietPasswordEditText == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.tiet_passwordEditText;
        break missingId;
      }

      TextInputEditText tietUserNameEditText = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.tiet_userNameEditText);
      if (tietUserNameEditText == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.tiet_userNameEditText;
        break missingId;
      }

      RelativeLayout tilPassword = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.til_password);
      if (tilPassword == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.til_password;
        break missingId;
      }

      RelativeLayout tilUserName = ViewBindings.findChildViewById(rootView, R.id.til_userName);
      if (tilUserName == null) {
        id = R.id.til_userName;
        break missingId;
      }

      TextView tvLoginTitle = ViewBindings.findChildViewById(rootView, R.id.tv_loginTitle);
      if (tvLoginTitle == null) {
        id = R.id.tv_loginTitle;
        break missingId;
      }

      TextView tvRecoverPassword = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.tv_recoverPassword);
      if (tvRecoverPassword == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_recoverPassword;
        break missingId;
      }

      TextView tvSignUp = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.tv_signUp);
      if (tvSignUp == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_signUp;
        break missingId;
      }

      // The same root is passed twice: once as rootView and once as svLoginScrollView.
      return new ActivityLoginBinding((ScrollView) rootView, bLogin, clIconImageBackground, mpLogin,
          pbIndicator, svLoginScrollView, tietPasswordEditText, tietUserNameEditText, tilPassword,
          tilUserName, tvLoginTitle, tvRecoverPassword, tvSignUp);
    }
    // getResourceName turns the numeric id into a readable package:type/name string for the
    // message. If the id is unknown to the resources, it throws Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

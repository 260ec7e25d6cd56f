/*
 * Holds typed references to the views of a form screen rooted in a ScrollView: two buttons, each
 * in a MaterialRippleLayout, a CustomEditText, an icon image on a ConstraintLayout background, a
 * RelativeLayout container, a ProgressBar and a TextView. inflate builds the tree from the layout
 * resource and hands its root to bind. bind finds the children in a fixed order and stores them in
 * final fields. The first lookup that returns null ends bind with an exception naming that id, so
 * later views are not searched, and a returned binding has every field set.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import CustomComponent.CustomEditText;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class ActivityValidateUrlBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button bSsoLogin;

  @NonNull
  public final Button bValidateUrl;

  @NonNull
  public final CustomEditText cedBaseUrlEditText;

  @NonNull
  public final ConstraintLayout clIconImageBackground;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView ivIconImage;

  @NonNull
  public final MaterialRippleLayout mpSsoLogin;

  @NonNull
  public final MaterialRippleLayout mpValidateUrl;

  @NonNull
  public final ProgressBar pbIndicator;

  @NonNull
  public final ScrollView svValidateUrlScrollView;

  @NonNull
  public final TextView tvSendLogFile;

  /**
   * Private, so instances come only from bind after every lookup has passed.
   */
  private ActivityValidateUrlBinding(@NonNull ScrollView rootView, @NonNull Button bSsoLogin,
      @NonNull Button bValidateUrl, @NonNull CustomEditText cedBaseUrlEditText,
      @NonNull ConstraintLayout clIconImageBackground, @NonNull RelativeLayout container,
      @NonNull ImageView ivIconImage, @NonNull MaterialRippleLayout mpSsoLogin,
      @NonNull MaterialRippleLayout mpValidateUrl, @NonNull ProgressBar pbIndicator,
      @NonNull ScrollView svValidateUrlScrollView, @NonNull TextView tvSendLogFile) {
    this.rootView = rootView;
    this.bSsoLogin = bSsoLogin;
    this.bValidateUrl = bValidateUrl;
    this.cedBaseUrlEditText = cedBaseUrlEditText;
    this.clIconImageBackground = clIconImageBackground;
    this.container = container;
    this.ivIconImage = ivIconImage;
    this.mpSsoLogin = mpSsoLogin;
    this.mpValidateUrl = mpValidateUrl;
    this.pbIndicator = pbIndicator;
    this.svValidateUrlScrollView = svValidateUrlScrollView;
    this.tvSendLogFile = tvSendLogFile;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // This is the ScrollView given to bind, the same object as svValidateUrlScrollView.
    return rootView;
  }

  @NonNull
  public static ActivityValidateUrlBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityValidateUrlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; parent, when given, only supplies layout params. With
    // attachToParent true, a null parent makes addView fail.
    View root = inflater.inflate(R.layout.activity_validate_url, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityValidateUrlBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block to the throw below, which is why id is set before
    // each search.
    missingId: {
      // Lookups run in field order. If both buttons were absent, only the first, bSsoLogin, would
      // be reported.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.b_ssoLogin;
      Button bSsoLogin = ViewBindings.findChildViewById(rootView, id);
      if (bSsoLogin == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.b_validateUrl;
      Button bValidateUrl = ViewBindings.findChildViewById(rootView, id);
      if (bValidateUrl == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ced_baseUrlEditText;
      CustomEditText cedBaseUrlEditText = ViewBindings.findChildViewById(rootView, id);
      if (cedBaseUrlEditText == null) {
        break missingId;
      }

      id = R.id.cl_icon_image_background;
      ConstraintLayout clIconImageBackground = ViewBindings.findChildViewById(rootView, id);
      if (clIconImageBackground == null) {
        break missingId;
      }

      // The field named container is found like any other child; it is not the root.
      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.iv_iconImage;
      ImageView ivIconImage = ViewBindings.findChildViewById(rootView, id);
      if (ivIconImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.mp_ssoLogin;
      MaterialRippleLayout mpSsoLogin = ViewBindings.findChildViewById(rootView, id);
      if (mpSsoLogin == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.mp_validateUrl;
      MaterialRippleLayout mpValidateUrl = ViewBindings.findChildViewById(rootView, id);
      if (mpValidateUrl == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator;
      ProgressBar pbIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbIndicator == null) {
        break missingId;
      }

      // This is not a lookup: the scroll view field is the root itself, so it cannot be missing.
      // The cast throws ClassCastException if the root is not a ScrollView, and it does so before
      // tvSendLogFile is searched.
      ScrollView svValidateUrlScrollView = (ScrollView) rootView;

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_sendLogFile;
      TextView tvSendLogFile = ViewBindings.findChildViewById(rootView, id);
      if (tvSendLogFile == null) {
        break missingId;
      }

      // The root and svValidateUrlScrollView passed here are the same object.
      return new ActivityValidateUrlBinding((ScrollView) rootView, bSsoLogin, bValidateUrl,
          cedBaseUrlEditText, clIconImageBackground, container, ivIconImage, mpSsoLogin,
          mpValidateUrl, pbIndicator, svValidateUrlScrollView, tvSendLogFile);
    }
    // The numeric id left from the failed step is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

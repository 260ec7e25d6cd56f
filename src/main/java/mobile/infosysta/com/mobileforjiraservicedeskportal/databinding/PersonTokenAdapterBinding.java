/*
 * Binds one person token: a ConstraintLayout root holding an avatar image, an email label and a
 * name label. inflate builds the tree from person_token_adapter and hands it to bind. bind looks
 * up three children by ID and reuses the root as personAdapterMainView. It returns the holder only
 * when every required view is present, and otherwise throws naming the first missing ID.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class PersonTokenAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundedImageView ivUserAvatar;

  /**
   * Same object as the root layout, because bind assigns the root itself to this field.
   */
  @NonNull
  public final ConstraintLayout personAdapterMainView;

  @NonNull
  public final TextView tvUserEmail;

  @NonNull
  public final TextView tvUserName;

  private PersonTokenAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedImageView ivUserAvatar,
      @NonNull ConstraintLayout personAdapterMainView, @NonNull TextView tvUserEmail,
      @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.ivUserAvatar = ivUserAvatar;
    this.personAdapterMainView = personAdapterMainView;
    this.tvUserEmail = tvUserEmail;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonTokenAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonTokenAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params while inflating; attaching is done by addView on
    // request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.person_token_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonTokenAdapterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order of checks is iv_userAvatar, tv_userEmail, tv_userName, and id is set before each
      // one so a break reports the first one missing.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_userAvatar;
      RoundedImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      // This cast sits between lookups, so a root of the wrong type is detected only after the
      // avatar is found, and it fails with ClassCastException, not the missing-ID exception.
      ConstraintLayout personAdapterMainView = (ConstraintLayout) rootView;

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_userEmail;
      TextView tvUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvUserEmail == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_userName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      return new PersonTokenAdapterBinding((ConstraintLayout) rootView, ivUserAvatar,
          personAdapterMainView, tvUserEmail, tvUserName);
    }
    // Reached only through a break, with id naming the failed lookup. getResourceName turns that
    // ID into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one notification row: a MaterialRippleLayout root holding a content layout, two images and
 * three text views for date, message and title. inflate builds the tree from notification_adapter
 * and passes it to bind. bind checks six child IDs in a fixed order and builds the holder only
 * when all are found. The root is cast only at construction, after every lookup has succeeded.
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

import com.balysv.materialripple.MaterialRippleLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class NotificationAdapterBinding implements ViewBinding {
  @NonNull
  private final MaterialRippleLayout rootView;

  /**
   * Unlike the other views, this content layout is looked up as a child, so it is a separate view
   * inside the ripple root, not the root itself.
   */
  @NonNull
  public final ConstraintLayout clMainView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RoundedImageView ivAvatar;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvNotificationMessage;

  @NonNull
  public final TextView tvNotificationTitle;

  private NotificationAdapterBinding(@NonNull MaterialRippleLayout rootView,
      @NonNull ConstraintLayout clMainView, @NonNull ImageView imageView,
      @NonNull RoundedImageView ivAvatar, @NonNull TextView tvDate,
      @NonNull TextView tvNotificationMessage, @NonNull TextView tvNotificationTitle) {
    this.rootView = rootView;
    this.clMainView = clMainView;
    this.imageView = imageView;
    this.ivAvatar = ivAvatar;
    this.tvDate = tvDate;
    this.tvNotificationMessage = tvNotificationMessage;
    this.tvNotificationTitle = tvNotificationTitle;
  }

  @Override
  @NonNull
  public MaterialRippleLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation; the view is attached by addView
    // when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.notification_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationAdapterBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run cl_mainView, imageView, iv_avatar, tv_date, tv_notificationMessage,
    // tv_notificationTitle. Each writes id first, so a break reports the earliest missing one. For
    // example, if only tv_date is absent, the message names tv_date even when later views exist.
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_mainView;
      ConstraintLayout clMainView = ViewBindings.findChildViewById(rootView, id);
      if (clMainView == null) {
        break missingId;
      }

      // This ID is taken from the app's own resource class, while the other five come from
      // com.infosysta.mobile.mfjsdp.autohall.R, so the layout must define it under that resource
      // set.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_avatar;
      RoundedImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_notificationMessage;
      TextView tvNotificationMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationMessage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_notificationTitle;
      TextView tvNotificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationTitle == null) {
        break missingId;
      }

      // The root is cast only here, so a root of the wrong type fails with ClassCastException, and
      // only after all six lookups have succeeded.
      return new NotificationAdapterBinding((MaterialRippleLayout) rootView, clMainView, imageView,
          ivAvatar, tvDate, tvNotificationMessage, tvNotificationTitle);
    }
    // The block is left only through a break, so id always holds a real ID here, and
    // getResourceName gives its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds refined_announcements_layout, whose CardView root holds a ConstraintLayout, a close icon,
 * a RoundedImageView and a message text. Instances come only from bind, either called directly or
 * through inflate, which inflates the layout first. bind resolves the four children in a fixed
 * order. The first one that is absent ends the search with a NullPointerException carrying that
 * view's resource name.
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

import com.makeramen.roundedimageview.RoundedImageView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class RefinedAnnouncementsLayoutBinding implements ViewBinding {
  /**
   * Typed as CardView, so getRoot hands callers a CardView without a cast. bind casts the incoming
   * view to this type.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout clMainView;

  @NonNull
  public final ImageView ivAnnouncementsCloseIcon;

  @NonNull
  public final RoundedImageView rivAnnouncementImageType;

  @NonNull
  public final TextView tvAnnouncementsMessage;

  private RefinedAnnouncementsLayoutBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout clMainView, @NonNull ImageView ivAnnouncementsCloseIcon,
      @NonNull RoundedImageView rivAnnouncementImageType,
      @NonNull TextView tvAnnouncementsMessage) {
    this.rootView = rootView;
    this.clMainView = clMainView;
    this.ivAnnouncementsCloseIcon = ivAnnouncementsCloseIcon;
    this.rivAnnouncementImageType = rivAnnouncementImageType;
    this.tvAnnouncementsMessage = tvAnnouncementsMessage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RefinedAnnouncementsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach. The view is returned detached,
    // and its root-level layout attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RefinedAnnouncementsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.refined_announcements_layout, parent, false);
    // Adding the view after inflation, instead of letting the inflater attach it, means bind
    // always receives the inflated card rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RefinedAnnouncementsLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block; the return inside it runs only when all four
    // views are found.
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_mainView;
      ConstraintLayout clMainView = ViewBindings.findChildViewById(rootView, id);
      if (clMainView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_announcementsCloseIcon;
      ImageView ivAnnouncementsCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAnnouncementsCloseIcon == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.riv_announcementImageType;
      RoundedImageView rivAnnouncementImageType = ViewBindings.findChildViewById(rootView, id);
      if (rivAnnouncementImageType == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_announcementsMessage;
      TextView tvAnnouncementsMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnouncementsMessage == null) {
        break missingId;
      }

      // This cast throws a ClassCastException if bind is given a view that is not a CardView.
      return new RefinedAnnouncementsLayoutBinding((CardView) rootView, clMainView,
          ivAnnouncementsCloseIcon, rivAnnouncementImageType, tvAnnouncementsMessage);
    }
    // At this point id is the first id whose lookup returned null, and it is resolved to its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

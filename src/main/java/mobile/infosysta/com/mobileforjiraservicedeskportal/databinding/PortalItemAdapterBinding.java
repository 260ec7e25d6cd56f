/*
 * Binds a portal list item, a card holding a constraint layout with a title, a rounded picture and
 * an arrow. inflate inflates the layout and forwards its root to bind. bind looks up four required
 * children in order and wraps them, with the root, in an immutable holder. The first absent child
 * stops bind with an exception naming its id.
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

public final class PortalItemAdapterBinding implements ViewBinding {
  /**
   * Card returned by getRoot; bind casts the passed view to CardView to set it.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout clPortalView;

  @NonNull
  public final ImageView ivPortalArrow;

  @NonNull
  public final RoundedImageView ivPortalPicture;

  @NonNull
  public final TextView tvPortalTitle;

  private PortalItemAdapterBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout clPortalView, @NonNull ImageView ivPortalArrow,
      @NonNull RoundedImageView ivPortalPicture, @NonNull TextView tvPortalTitle) {
    this.rootView = rootView;
    this.clPortalView = clPortalView;
    this.ivPortalArrow = ivPortalArrow;
    this.ivPortalPicture = ivPortalPicture;
    this.tvPortalTitle = tvPortalTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PortalItemAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PortalItemAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here; with attachToParent true the root is added by hand, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.portal_item_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PortalItemAdapterBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    missingId: {
      // The lookup order decides which id is reported when several are absent: only the first
      // missing one among cl_portalView, iv_portalArrow, iv_portalPicture and tv_portalTitle
      // reaches the message.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_portalView;
      ConstraintLayout clPortalView = ViewBindings.findChildViewById(rootView, id);
      if (clPortalView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_portalArrow;
      ImageView ivPortalArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivPortalArrow == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_portalPicture;
      RoundedImageView ivPortalPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivPortalPicture == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_portalTitle;
      TextView tvPortalTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPortalTitle == null) {
        break missingId;
      }

      // The CardView cast happens only after all four lookups succeed, so a wrong root type
      // surfaces as ClassCastException rather than as the missing-view error.
      return new PortalItemAdapterBinding((CardView) rootView, clPortalView, ivPortalArrow,
          ivPortalPicture, tvPortalTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

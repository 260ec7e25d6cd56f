/*
 * Binds the header shown above a portal list: a constraint layout holding a switch-sites card and
 * three text views. Both inflate overloads end in bind. bind takes the root itself as the main
 * header view, then searches for four required children and stops at the first that is absent. The
 * resulting object holds only final view references and does no work beyond exposing them.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class PortalsAdapterHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the root field, because bind uses the root view itself here instead of
   * searching for a child.
   */
  @NonNull
  public final ConstraintLayout clPortalsHeaderMainView;

  @NonNull
  public final CardView cvSwitchSites;

  @NonNull
  public final TextView tvPortalName;

  @NonNull
  public final TextView tvSwitchSiteText;

  @NonNull
  public final TextView tvWelcomeMessage;

  private PortalsAdapterHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clPortalsHeaderMainView, @NonNull CardView cvSwitchSites,
      @NonNull TextView tvPortalName, @NonNull TextView tvSwitchSiteText,
      @NonNull TextView tvWelcomeMessage) {
    this.rootView = rootView;
    this.clPortalsHeaderMainView = clPortalsHeaderMainView;
    this.cvSwitchSites = cvSwitchSites;
    this.tvPortalName = tvPortalName;
    this.tvSwitchSiteText = tvSwitchSiteText;
    this.tvWelcomeMessage = tvWelcomeMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PortalsAdapterHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PortalsAdapterHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation; with attachToParent true the root is
    // added explicitly, which requires a non-null parent.
    View root = inflater.inflate(R.layout.portals_adapter_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PortalsAdapterHeaderBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException even when every child exists.
      ConstraintLayout clPortalsHeaderMainView = (ConstraintLayout) rootView;

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cv_switchSites;
      CardView cvSwitchSites = ViewBindings.findChildViewById(rootView, id);
      if (cvSwitchSites == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_portalName;
      TextView tvPortalName = ViewBindings.findChildViewById(rootView, id);
      if (tvPortalName == null) {
        break missingId;
      }

      id = R.id.tv_switchSiteText;
      TextView tvSwitchSiteText = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchSiteText == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_welcomeMessage;
      TextView tvWelcomeMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcomeMessage == null) {
        break missingId;
      }

      // The root is passed twice, once as the value getRoot returns and once as
      // clPortalsHeaderMainView.
      return new PortalsAdapterHeaderBinding((ConstraintLayout) rootView, clPortalsHeaderMainView,
          cvSwitchSites, tvPortalName, tvSwitchSiteText, tvWelcomeMessage);
    }
    // For example, if cv_switchSites is found but tv_portalName is absent, id still holds
    // tv_portalName's id when the block is left, so the message names it, and tv_switchSiteText
    // and tv_welcomeMessage are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a settings list row that carries a toggle: a ripple root wrapping a ConstraintLayout with
 * an icon, a title and a Material switch. bind finds the four children by id in a fixed order and
 * throws on the first missing one, using its resource name. inflate creates the view and then
 * calls bind, so both entry points apply the same checks.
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
import com.google.android.material.switchmaterial.SwitchMaterial;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class SettingsAdapterSwitchButtonBinding implements ViewBinding {
  @NonNull
  private final MaterialRippleLayout rootView;

  /**
   * A separate child found by id under the ripple root.
   */
  @NonNull
  public final ConstraintLayout clMainView;

  /**
   * Only exposed here; this class sets no listener or checked state on the switch.
   */
  @NonNull
  public final SwitchMaterial sSwitchButton;

  @NonNull
  public final ImageView tvItemImage;

  @NonNull
  public final TextView tvTitle;

  private SettingsAdapterSwitchButtonBinding(@NonNull MaterialRippleLayout rootView,
      @NonNull ConstraintLayout clMainView, @NonNull SwitchMaterial sSwitchButton,
      @NonNull ImageView tvItemImage, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clMainView = clMainView;
    this.sSwitchButton = sSwitchButton;
    this.tvItemImage = tvItemImage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialRippleLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsAdapterSwitchButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false); the caller attaches the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsAdapterSwitchButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params. When attachToParent is true, parent must be non-null
    // for the addView below.
    View root = inflater.inflate(R.layout.settings_adapter_switch_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsAdapterSwitchButtonBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its resource id.
    int id;
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_mainView;
      ConstraintLayout clMainView = ViewBindings.findChildViewById(rootView, id);
      if (clMainView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.s_switchButton;
      // Typed as SwitchMaterial, so a different view class under this id throws ClassCastException
      // here rather than the missing-view exception.
      SwitchMaterial sSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (sSwitchButton == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_itemImage;
      ImageView tvItemImage = ViewBindings.findChildViewById(rootView, id);
      if (tvItemImage == null) {
        break missingId;
      }

      // Last lookup; when it fails, id still holds this title id for the message below.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null, and the ripple root cast comes last.
      return new SettingsAdapterSwitchButtonBinding((MaterialRippleLayout) rootView, clMainView,
          sSwitchButton, tvItemImage, tvTitle);
    }
    // Converts the failing id into its package:id/name form. For example, a missing switch
    // produces a name ending in id/s_switchButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

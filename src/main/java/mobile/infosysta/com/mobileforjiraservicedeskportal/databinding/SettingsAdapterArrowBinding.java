/*
 * Binds a settings list row with an arrow: a ripple root around a ConstraintLayout holding an
 * icon, a title, an arrow image and a progress bar. bind checks five children by id in a fixed
 * order. It throws on the first missing one, naming it by its resource name. Both inflate
 * overloads end in bind, and the private constructor only stores what bind found.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.balysv.materialripple.MaterialRippleLayout;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class SettingsAdapterArrowBinding implements ViewBinding {
  @NonNull
  private final MaterialRippleLayout rootView;

  /**
   * Found by id below the ripple root, so this is a different view from getRoot().
   */
  @NonNull
  public final ConstraintLayout clMainViewArrow;

  /**
   * Exposed as is; this class never changes its visibility or progress.
   */
  @NonNull
  public final ProgressBar pbSettingsItemIndicator;

  /**
   * Typed as ImageView, and so is tvArrowAdapterImage. The layout element with this id must be an
   * ImageView, or bind throws ClassCastException.
   */
  @NonNull
  public final ImageView tvArrow;

  @NonNull
  public final ImageView tvArrowAdapterImage;

  @NonNull
  public final TextView tvTitleArrow;

  private SettingsAdapterArrowBinding(@NonNull MaterialRippleLayout rootView,
      @NonNull ConstraintLayout clMainViewArrow, @NonNull ProgressBar pbSettingsItemIndicator,
      @NonNull ImageView tvArrow, @NonNull ImageView tvArrowAdapterImage,
      @NonNull TextView tvTitleArrow) {
    this.rootView = rootView;
    this.clMainViewArrow = clMainViewArrow;
    this.pbSettingsItemIndicator = pbSettingsItemIndicator;
    this.tvArrow = tvArrow;
    this.tvArrowAdapterImage = tvArrowAdapterImage;
    this.tvTitleArrow = tvTitleArrow;
  }

  @Override
  @NonNull
  public MaterialRippleLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsAdapterArrowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsAdapterArrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the addView below is the only attach. attachToParent true with a null
    // parent fails there.
    View root = inflater.inflate(R.layout.settings_adapter_arrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsAdapterArrowBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its resource id.
    int id;
    missingId: {
      // First of five lookups. Each one overwrites id before searching, so the value left at a
      // break is the id that failed.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_mainViewArrow;
      ConstraintLayout clMainViewArrow = ViewBindings.findChildViewById(rootView, id);
      if (clMainViewArrow == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_SettingsItemIndicator;
      ProgressBar pbSettingsItemIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbSettingsItemIndicator == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_arrow;
      // The assignment to an ImageView local is where a wrongly typed view under this id throws
      // ClassCastException.
      ImageView tvArrow = ViewBindings.findChildViewById(rootView, id);
      if (tvArrow == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_arrowAdapterImage;
      ImageView tvArrowAdapterImage = ViewBindings.findChildViewById(rootView, id);
      if (tvArrowAdapterImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_titleArrow;
      TextView tvTitleArrow = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleArrow == null) {
        break missingId;
      }

      // The root is cast to MaterialRippleLayout only after every child is found, so a wrong root
      // type surfaces here.
      return new SettingsAdapterArrowBinding((MaterialRippleLayout) rootView, clMainViewArrow,
          pbSettingsItemIndicator, tvArrow, tvArrowAdapterImage, tvTitleArrow);
    }
    // For example, if only the title view is absent, the message ends with a
    // package:id/tv_titleArrow name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

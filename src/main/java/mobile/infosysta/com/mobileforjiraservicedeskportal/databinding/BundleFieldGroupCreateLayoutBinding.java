/*
 * Binds a bundle field group layout's container, loading indicator and title to typed final
 * fields. A binding comes from inflate, which inflates the layout and calls bind, or from bind on
 * an existing view. bind finds the three children by id and either returns the binding or throws
 * on the first one absent. getRoot gives the root ConstraintLayout, which no field duplicates.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class BundleFieldGroupCreateLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llMainBundleContainer;

  @NonNull
  public final ProgressBar pbBundleFieldsIndicator;

  @NonNull
  public final TextView tvBundleContainerTitle;

  /**
   * The constructor is private, and bind has checked every argument as non-null before it runs.
   */
  private BundleFieldGroupCreateLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llMainBundleContainer, @NonNull ProgressBar pbBundleFieldsIndicator,
      @NonNull TextView tvBundleContainerTitle) {
    this.rootView = rootView;
    this.llMainBundleContainer = llMainBundleContainer;
    this.pbBundleFieldsIndicator = pbBundleFieldsIndicator;
    this.tvBundleContainerTitle = tvBundleContainerTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BundleFieldGroupCreateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // This uses a null parent and no attachment, so the caller must add getRoot() to a view
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BundleFieldGroupCreateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself, which is what bind
    // expects.
    View root = inflater.inflate(R.layout.bundle_field_group_create_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BundleFieldGroupCreateLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order, ll_mainBundleContainer then pb_bundleFieldsIndicator then
      // tv_bundleContainerTitle, and the first one not found stops the rest.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ll_mainBundleContainer;
      LinearLayout llMainBundleContainer = ViewBindings.findChildViewById(rootView, id);
      if (llMainBundleContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_bundleFieldsIndicator;
      ProgressBar pbBundleFieldsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbBundleFieldsIndicator == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_bundleContainerTitle;
      TextView tvBundleContainerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBundleContainerTitle == null) {
        break missingId;
      }

      return new BundleFieldGroupCreateLayoutBinding((ConstraintLayout) rootView,
          llMainBundleContainer, pbBundleFieldsIndicator, tvBundleContainerTitle);
    }
    // The message carries the resource name of the missing id, not its int value, for example a
    // name ending in id/tv_bundleContainerTitle when only the title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

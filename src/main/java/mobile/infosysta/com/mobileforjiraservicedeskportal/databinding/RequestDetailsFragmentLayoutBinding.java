/*
 * Binds request_details_fragment_layout, a RelativeLayout root that holds an included header, a
 * loading indicator, a TabLayout and a ViewPager. inflate inflates the layout and then calls bind.
 * bind finds each child by id, wraps the header view in its own HeaderBinding, and throws naming
 * the first id it cannot find. The root appears twice, as the result of getRoot and as
 * requestDetailsMainView.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.wang.avi.AVLoadingIndicatorView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class RequestDetailsFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding rather than a single view. Its child views are reached through it, and its
   * root is the view found under the header id.
   */
  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final AVLoadingIndicatorView pbIndicator;

  @NonNull
  public final RelativeLayout requestDetailsMainView;

  @NonNull
  public final TabLayout tlDetailsTabs;

  @NonNull
  public final ViewPager vpTabsViewPager;

  private RequestDetailsFragmentLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull HeaderBinding header, @NonNull AVLoadingIndicatorView pbIndicator,
      @NonNull RelativeLayout requestDetailsMainView, @NonNull TabLayout tlDetailsTabs,
      @NonNull ViewPager vpTabsViewPager) {
    this.rootView = rootView;
    this.header = header;
    this.pbIndicator = pbIndicator;
    this.requestDetailsMainView = requestDetailsMainView;
    this.tlDetailsTabs = tlDetailsTabs;
    this.vpTabsViewPager = vpTabsViewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestDetailsFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestDetailsFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done by addView below, so bind always
    // receives the RelativeLayout root.
    View root = inflater.inflate(R.layout.request_details_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestDetailsFragmentLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.header;
      // Only the header's id is checked here, so it is found as a plain View. The typed lookups of
      // its contents happen inside HeaderBinding.bind.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Runs as soon as the header is found and before the remaining lookups, so anything
      // HeaderBinding.bind throws comes before the later ids are checked.
      HeaderBinding binding_header = HeaderBinding.bind(header);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator;
      AVLoadingIndicatorView pbIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbIndicator == null) {
        break missingId;
      }

      // No lookup: the root itself fills this field, so a root that is not a RelativeLayout fails
      // here with a ClassCastException.
      RelativeLayout requestDetailsMainView = (RelativeLayout) rootView;

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tl_detailsTabs;
      TabLayout tlDetailsTabs = ViewBindings.findChildViewById(rootView, id);
      if (tlDetailsTabs == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.vp_tabsViewPager;
      ViewPager vpTabsViewPager = ViewBindings.findChildViewById(rootView, id);
      if (vpTabsViewPager == null) {
        break missingId;
      }

      // The root is passed twice, once as the private root and once as requestDetailsMainView, so
      // both refer to the same object.
      return new RequestDetailsFragmentLayoutBinding((RelativeLayout) rootView, binding_header,
          pbIndicator, requestDetailsMainView, tlDetailsTabs, vpTabsViewPager);
    }
    // Reports the first id not found; failures inside the header's own binding do not reach this
    // line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

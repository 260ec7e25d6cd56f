/*
 * Wraps the dashboard fragment layout: a ConstraintLayout root, also exposed as
 * clDashboardMainView, that contains a ViewPager and a BottomNavigationView. inflate creates the
 * tree and bind resolves both children. The instance is built only when each child exists;
 * otherwise bind throws with the id of the first one missing.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class DashboardFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bnNavigation;

  @NonNull
  public final ConstraintLayout clDashboardMainView;

  @NonNull
  public final ViewPager vpViewpager;

  private DashboardFragmentLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bnNavigation,
      @NonNull ConstraintLayout clDashboardMainView, @NonNull ViewPager vpViewpager) {
    this.rootView = rootView;
    this.bnNavigation = bnNavigation;
    this.clDashboardMainView = clDashboardMainView;
    this.vpViewpager = vpViewpager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the result is detached and its root gets no layout params from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout root. The manual addView attaches it when
    // requested and requires a non-null parent.
    View root = inflater.inflate(R.layout.dashboard_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardFragmentLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // bn_navigation is checked first, so if both children are missing the message names it
      // rather than vp_viewpager.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.bn_navigation;
      BottomNavigationView bnNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bnNavigation == null) {
        break missingId;
      }

      // The root cast sits between the two lookups, so a non-ConstraintLayout root with
      // bn_navigation present fails here with ClassCastException.
      ConstraintLayout clDashboardMainView = (ConstraintLayout) rootView;

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.vp_viewpager;
      ViewPager vpViewpager = ViewBindings.findChildViewById(rootView, id);
      if (vpViewpager == null) {
        break missingId;
      }

      return new DashboardFragmentLayoutBinding((ConstraintLayout) rootView, bnNavigation,
          clDashboardMainView, vpViewpager);
    }
    // Reached only through a break, with id holding whichever of the two constants failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

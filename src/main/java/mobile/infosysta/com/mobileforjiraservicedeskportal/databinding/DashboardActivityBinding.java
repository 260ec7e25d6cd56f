/*
 * Wraps the dashboard activity layout, whose RelativeLayout root holds a FrameLayout for the main
 * fragment. bind checks that one child and builds the instance, or throws with the missing id's
 * name.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class DashboardActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * container is the root itself, the same object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final FrameLayout flMainFragmentView;

  private DashboardActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull FrameLayout flMainFragmentView) {
    this.rootView = rootView;
    this.container = container;
    this.flMainFragmentView = flMainFragmentView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout root. addView then attaches it only when
    // asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.dashboard_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardActivityBinding bind(@NonNull View rootView) {
    // The cast comes first, so a root of another type throws ClassCastException before the lookup.
    RelativeLayout container = (RelativeLayout) rootView;

    // With a single required child there is no labelled block, and the null check throws directly
    // with the resource name of fl_mainFragmentView.
    int id = R.id.fl_mainFragmentView;
    FrameLayout flMainFragmentView = ViewBindings.findChildViewById(rootView, id);
    if (flMainFragmentView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new DashboardActivityBinding((RelativeLayout) rootView, container, flMainFragmentView);
  }
}

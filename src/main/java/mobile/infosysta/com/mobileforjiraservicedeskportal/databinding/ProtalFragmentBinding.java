/*
 * Binds the portal screen layout, whose root may be any View and whose children include a header,
 * a loading indicator, a recycler section and two optional containers. bind records the root as
 * the main view and looks up the optional containers without failing. It then requires the header,
 * the indicator and the recycler section, wrapping the header and the recycler section in their
 * own bindings. A missing required view ends bind with an exception naming its id, while an absent
 * optional view is simply left null.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wang.avi.AVLoadingIndicatorView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class ProtalFragmentBinding implements ViewBinding {
  /**
   * Held as a plain View with no cast, so bind accepts any root type for this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View clMainView;

  /**
   * Null when the bound tree has no cl_mainViewContainer child, so callers must check it before
   * use.
   */
  @Nullable
  public final ConstraintLayout clMainViewContainer;

  /**
   * Null when the bound tree has no fcv_requestTypesFragment child, so it needs the same check.
   */
  @Nullable
  public final FragmentContainerView fcvRequestTypesFragment;

  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final AVLoadingIndicatorView pbIndicator;

  /**
   * Nested binding for the included recycler section, through which its inner views are reached.
   */
  @NonNull
  public final RecyclerViewLayoutBinding portalRecyclerViewLayout;

  private ProtalFragmentBinding(@NonNull View rootView, @NonNull View clMainView,
      @Nullable ConstraintLayout clMainViewContainer,
      @Nullable FragmentContainerView fcvRequestTypesFragment, @NonNull HeaderBinding header,
      @NonNull AVLoadingIndicatorView pbIndicator,
      @NonNull RecyclerViewLayoutBinding portalRecyclerViewLayout) {
    this.rootView = rootView;
    this.clMainView = clMainView;
    this.clMainViewContainer = clMainViewContainer;
    this.fcvRequestTypesFragment = fcvRequestTypesFragment;
    this.header = header;
    this.pbIndicator = pbIndicator;
    this.portalRecyclerViewLayout = portalRecyclerViewLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ProtalFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProtalFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches on its own; attachToParent true needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.protal_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProtalFragmentBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    missingId: {
      View clMainView = rootView;

      // These two views are optional and may be null.
      ConstraintLayout clMainViewContainer = ViewBindings.findChildViewById(rootView,
          R.id.cl_mainViewContainer);

      // These optional lookups leave id untouched, so a later error can never name them.
      FragmentContainerView fcvRequestTypesFragment = ViewBindings.findChildViewById(rootView,
          R.id.fcv_requestTypesFragment);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header's own bind may throw for a view missing inside the header, before the indicator
      // is checked.
      HeaderBinding binding_header = HeaderBinding.bind(header);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator;
      AVLoadingIndicatorView pbIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbIndicator == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.portalRecyclerViewLayout;
      View portalRecyclerViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (portalRecyclerViewLayout == null) {
        break missingId;
      }
      // The nested bind can still throw for a view missing inside the recycler section, even
      // though this view itself was found.
      RecyclerViewLayoutBinding binding_portalRecyclerViewLayout = RecyclerViewLayoutBinding.bind(portalRecyclerViewLayout);

      // rootView is passed as both the getRoot value and clMainView.
      return new ProtalFragmentBinding(rootView, clMainView, clMainViewContainer,
          fcvRequestTypesFragment, binding_header, pbIndicator, binding_portalRecyclerViewLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

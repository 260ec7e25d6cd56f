/*
 * Binds the announcements list layout: an included header and a CustomRecyclerView under a
 * ConstraintLayout root. Both inflate overloads build the view tree and pass its root to bind.
 * bind finds the two children in order, binds the header through its own binding type, and returns
 * a holder with final fields. A missing child ends in a NullPointerException naming its resource.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import CustomComponent.CustomRecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class FragmentRefinedThemeAnnouncementsFragmentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final CustomRecyclerView refinedThemeAnnouncementsRecyclerViewLayout;

  /**
   * Private, so every instance comes from bind after both children are found.
   */
  private FragmentRefinedThemeAnnouncementsFragmentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderBinding header,
      @NonNull CustomRecyclerView refinedThemeAnnouncementsRecyclerViewLayout) {
    this.rootView = rootView;
    this.header = header;
    this.refinedThemeAnnouncementsRecyclerViewLayout = refinedThemeAnnouncementsRecyclerViewLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRefinedThemeAnnouncementsFragmentsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRefinedThemeAnnouncementsFragmentsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the layout's root for bind; any attaching
    // is done by addView below.
    View root = inflater.inflate(R.layout.fragment_refined_theme_announcements_fragments, parent,
        false);
    // A null parent with attachToParent true makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRefinedThemeAnnouncementsFragmentsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The header is looked up first, so when both children are absent the error names header.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header's inner views are resolved here; a failure inside that bind leaves directly,
      // without the missingId message.
      HeaderBinding binding_header = HeaderBinding.bind(header);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.refinedThemeAnnouncementsRecyclerViewLayout;
      CustomRecyclerView refinedThemeAnnouncementsRecyclerViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (refinedThemeAnnouncementsRecyclerViewLayout == null) {
        break missingId;
      }

      // Throws a ClassCastException if the layout's top element is not a ConstraintLayout.
      return new FragmentRefinedThemeAnnouncementsFragmentsBinding((ConstraintLayout) rootView,
          binding_header, refinedThemeAnnouncementsRecyclerViewLayout);
    }
    // getResourceName turns the numeric id kept in id into a readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

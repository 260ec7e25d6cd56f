/*
 * Wraps the search bar layout: an EditText with back and submit containers inside a
 * ConstraintLayout root, which is also exposed as clSearchMainContainer. inflate produces the tree
 * and bind resolves the three children. It returns a filled instance or throws when one of them is
 * absent.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class CustomSearchLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, exposed as a public typed field so callers can reach the
   * root by this name.
   */
  @NonNull
  public final ConstraintLayout clSearchMainContainer;

  @NonNull
  public final EditText etSearchView;

  @NonNull
  public final RelativeLayout rlBackButton;

  @NonNull
  public final RelativeLayout rlSubmitButton;

  private CustomSearchLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clSearchMainContainer, @NonNull EditText etSearchView,
      @NonNull RelativeLayout rlBackButton, @NonNull RelativeLayout rlSubmitButton) {
    this.rootView = rootView;
    this.clSearchMainContainer = clSearchMainContainer;
    this.etSearchView = etSearchView;
    this.rlBackButton = rlBackButton;
    this.rlSubmitButton = rlSubmitButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomSearchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomSearchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout root. The manual addView then attaches it
    // when requested and requires a non-null parent.
    View root = inflater.inflate(R.layout.custom_search_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomSearchLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root cast runs before any lookup, so a root of another type fails with
      // ClassCastException before any missing id is checked.
      ConstraintLayout clSearchMainContainer = (ConstraintLayout) rootView;

      // Lookups run in the order et_searchView, rl_backButton, rl_submitButton. id is set before
      // each one, so the error below reports whichever lookup first returns null.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.et_searchView;
      EditText etSearchView = ViewBindings.findChildViewById(rootView, id);
      if (etSearchView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.rl_backButton;
      RelativeLayout rlBackButton = ViewBindings.findChildViewById(rootView, id);
      if (rlBackButton == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.rl_submitButton;
      RelativeLayout rlSubmitButton = ViewBindings.findChildViewById(rootView, id);
      if (rlSubmitButton == null) {
        break missingId;
      }

      return new CustomSearchLayoutBinding((ConstraintLayout) rootView, clSearchMainContainer,
          etSearchView, rlBackButton, rlSubmitButton);
    }
    // getResourceName turns the numeric id into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

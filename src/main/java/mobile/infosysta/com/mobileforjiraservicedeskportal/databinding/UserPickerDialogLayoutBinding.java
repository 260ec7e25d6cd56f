/*
 * Binds the user picker dialog layout: a loading indicator, a RecyclerView of results and a
 * SearchView, all under a ConstraintLayout root. The inflate overloads create the tree and defer
 * to bind, which also serves views inflated elsewhere. bind resolves the three children in order:
 * indicator, list, then search view. It returns only when all are present and otherwise throws
 * NullPointerException naming the first missing one.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wang.avi.AVLoadingIndicatorView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class UserPickerDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView aivIndicator;

  @NonNull
  public final RecyclerView userPickerRecyclerView;

  /**
   * Typed as the framework android.widget.SearchView, so callers use that class's API on it.
   */
  @NonNull
  public final SearchView userPickerSearchView;

  private UserPickerDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView aivIndicator,
      @NonNull RecyclerView userPickerRecyclerView, @NonNull SearchView userPickerSearchView) {
    this.rootView = rootView;
    this.aivIndicator = aivIndicator;
    this.userPickerRecyclerView = userPickerRecyclerView;
    this.userPickerSearchView = userPickerSearchView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserPickerDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate; the caller places the returned root in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserPickerDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attaching is done below so bind receives the
    // dialog root, not the parent.
    View root = inflater.inflate(R.layout.user_picker_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserPickerDialogLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // First of three checks; its failure wins the error message over the two later ids.
      id = R.id.aiv_indicator;
      AVLoadingIndicatorView aivIndicator = ViewBindings.findChildViewById(rootView, id);
      if (aivIndicator == null) {
        break missingId;
      }

      // Reached only after the indicator was found; missing here reports userPickerRecyclerView
      // even if the search view is also absent.
      id = R.id.userPickerRecyclerView;
      RecyclerView userPickerRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (userPickerRecyclerView == null) {
        break missingId;
      }

      id = R.id.userPickerSearchView;
      // The lookup result is cast to SearchView on assignment, so the layout element under this id
      // must be that class or a subclass.
      SearchView userPickerSearchView = ViewBindings.findChildViewById(rootView, id);
      if (userPickerSearchView == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; all three children are non-null at this point.
      return new UserPickerDialogLayoutBinding((ConstraintLayout) rootView, aivIndicator,
          userPickerRecyclerView, userPickerSearchView);
    }
    // Converts the failing numeric id to its "package:id/name" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

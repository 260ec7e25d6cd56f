/*
 * Wraps the dialog layout that holds a loading indicator, a RecyclerView and a SearchView. inflate
 * creates the tree and delegates to bind, which resolves the three children in a fixed order. It
 * builds the instance only when all three are present and otherwise throws, naming the first
 * missing id.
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

public final class CustomDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView aivIndicator;

  @NonNull
  public final RecyclerView customDialogRecyclerView;

  @NonNull
  public final SearchView customDialogSearchView;

  private CustomDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView aivIndicator,
      @NonNull RecyclerView customDialogRecyclerView,
      @NonNull SearchView customDialogSearchView) {
    this.rootView = rootView;
    this.aivIndicator = aivIndicator;
    this.customDialogRecyclerView = customDialogRecyclerView;
    this.customDialogSearchView = customDialogSearchView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent: the result is detached, and layout params for its
    // root are left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout root instead of the parent. The manual
    // addView then attaches it when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // findChildViewById searches only below rootView, so these ids must sit on descendants, not on
    // the root. Any null result breaks out and skips construction.
    missingId: {
      id = R.id.aiv_indicator;
      AVLoadingIndicatorView aivIndicator = ViewBindings.findChildViewById(rootView, id);
      if (aivIndicator == null) {
        break missingId;
      }

      id = R.id.customDialogRecyclerView;
      RecyclerView customDialogRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (customDialogRecyclerView == null) {
        break missingId;
      }

      id = R.id.customDialogSearchView;
      SearchView customDialogSearchView = ViewBindings.findChildViewById(rootView, id);
      if (customDialogSearchView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException even after
      // every lookup succeeded.
      return new CustomDialogLayoutBinding((ConstraintLayout) rootView, aivIndicator,
          customDialogRecyclerView, customDialogSearchView);
    }
    // Reached only through a break, with id still holding the constant set just before the failed
    // lookup. For example, it holds customDialogRecyclerView when the indicator was found but the
    // list was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

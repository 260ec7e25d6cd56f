/*
 * Gives typed access to the views of the label dialog layout: a loading indicator, an add icon, a
 * recycler view and a search view. inflate creates the layout and passes its root to bind. bind
 * requires all four children and throws on the first one absent, so a constructed binding has
 * every field set.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wang.avi.AVLoadingIndicatorView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class LabelDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView aivIndicator;

  @NonNull
  public final ImageView ivAddImage;

  /**
   * Holds the list view found by the id userPickerRecyclerView; the binding sets no adapter or
   * layout manager on it.
   */
  @NonNull
  public final RecyclerView userPickerRecyclerView;

  @NonNull
  public final SearchView userPickerSearchView;

  private LabelDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView aivIndicator, @NonNull ImageView ivAddImage,
      @NonNull RecyclerView userPickerRecyclerView, @NonNull SearchView userPickerSearchView) {
    this.rootView = rootView;
    this.aivIndicator = aivIndicator;
    this.ivAddImage = ivAddImage;
    this.userPickerRecyclerView = userPickerRecyclerView;
    this.userPickerSearchView = userPickerSearchView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LabelDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LabelDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind gets this layout's root; a true attachToParent calls
    // addView on parent, which must then be non-null.
    View root = inflater.inflate(R.layout.label_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LabelDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order: aiv_indicator, iv_addImage, userPickerRecyclerView,
    // userPickerSearchView. A break on the first null skips the rest and leaves id on that view,
    // so each failing call reports only one missing view.
    missingId: {
      id = R.id.aiv_indicator;
      AVLoadingIndicatorView aivIndicator = ViewBindings.findChildViewById(rootView, id);
      if (aivIndicator == null) {
        break missingId;
      }

      id = R.id.iv_addImage;
      ImageView ivAddImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAddImage == null) {
        break missingId;
      }

      id = R.id.userPickerRecyclerView;
      RecyclerView userPickerRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (userPickerRecyclerView == null) {
        break missingId;
      }

      id = R.id.userPickerSearchView;
      SearchView userPickerSearchView = ViewBindings.findChildViewById(rootView, id);
      if (userPickerSearchView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so a root of another type fails with
      // ClassCastException even when every child was found.
      return new LabelDialogLayoutBinding((ConstraintLayout) rootView, aivIndicator, ivAddImage,
          userPickerRecyclerView, userPickerSearchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

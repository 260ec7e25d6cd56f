/*
 * Binds a layout whose only bound view is its root LinearLayout, so bind does no child lookups and
 * has no missing-ID path; it only checks for null and casts.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class ColumnContainerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as the private root.
   */
  @NonNull
  public final LinearLayout llColumnContainer;

  private ColumnContainerLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llColumnContainer) {
    this.rootView = rootView;
    this.llColumnContainer = llColumnContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColumnContainerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColumnContainerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.column_container_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColumnContainerLayoutBinding bind(@NonNull View rootView) {
    // Explicit check so a null root fails with a NullPointerException whose message is "rootView",
    // before the cast is attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a LinearLayout.
    LinearLayout llColumnContainer = (LinearLayout) rootView;

    // The same object fills both the root and llColumnContainer.
    return new ColumnContainerLayoutBinding((LinearLayout) rootView, llColumnContainer);
  }
}

/*
 * Wraps the load_more_view layout, whose root is also exposed as clLoadMoreView and must contain a
 * progress bar. inflate creates the tree and delegates to bind, which checks for the progress bar
 * and builds the holder, throwing a NullPointerException if it is absent.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class LoadMoreViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clLoadMoreView;

  @NonNull
  public final ProgressBar pbIndicator;

  private LoadMoreViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clLoadMoreView, @NonNull ProgressBar pbIndicator) {
    this.rootView = rootView;
    this.clLoadMoreView = clLoadMoreView;
    this.pbIndicator = pbIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadMoreViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadMoreViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root itself, which bind needs;
    // addView below attaches it only when asked.
    View root = inflater.inflate(R.layout.load_more_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadMoreViewBinding bind(@NonNull View rootView) {
    // The root and clLoadMoreView are the same object. A root that is not a ConstraintLayout fails
    // here with a ClassCastException before any child lookup runs.
    ConstraintLayout clLoadMoreView = (ConstraintLayout) rootView;

    int id;
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator;
      ProgressBar pbIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbIndicator == null) {
        break missingId;
      }

      return new LoadMoreViewBinding((ConstraintLayout) rootView, clLoadMoreView, pbIndicator);
    }
    // Reached only through the break. getResourceName turns the numeric id into a
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

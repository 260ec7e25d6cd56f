/*
 * Holds direct references to the title text and the flexbox chip area of the chip-container
 * layout, so callers can reach them without their own view lookups. Both inflate methods build the
 * view tree and end in bind, and bind can also wrap a tree inflated elsewhere; bind checks every
 * required child before it builds the object.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class DetailsChipContainerLayoutBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; only bind sets it, through the private
   * constructor, by casting the view it receives.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FlexboxLayout fblChipContainer;

  @NonNull
  public final TextView tvChipViewTitle;

  private DetailsChipContainerLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull FlexboxLayout fblChipContainer, @NonNull TextView tvChipViewTitle) {
    this.rootView = rootView;
    this.fblChipContainer = fblChipContainer;
    this.tvChipViewTitle = tvChipViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsChipContainerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the new tree is left detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsChipContainerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view by hand keeps the return value the inflated root
    // itself rather than the parent; with attachToParent true, parent must be non-null or addView
    // fails.
    View root = inflater.inflate(R.layout.details_chip_container_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsChipContainerLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so the error can name its id.
    @SuppressWarnings("unused")
    int id;
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.fbl_chipContainer;
      FlexboxLayout fblChipContainer = ViewBindings.findChildViewById(rootView, id);
      if (fblChipContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_chipViewTitle;
      TextView tvChipViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChipViewTitle == null) {
        break missingId;
      }

      // The cast needs the root to be a ConstraintLayout; any other view type throws
      // ClassCastException here.
      return new DetailsChipContainerLayoutBinding((ConstraintLayout) rootView, fblChipContainer,
          tvChipViewTitle);
    }
    // Reached only through a break, with id still holding the lookup that came back null; for
    // example, if the flexbox was found but the title was not, id is tv_chipViewTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the card that shows one row of a multi-select table. inflate builds the view tree from
 * n_feed_multi_table_adapter and passes it to bind, which finds the check box and the items
 * container by ID. bind then wraps those views and the root card in one holder whose fields never
 * change. Callers read these fields instead of searching the tree again, and bind fails at once,
 * naming the first ID it cannot find.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class NFeedMultiTableAdapterBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CheckBox checkBox;

  /**
   * Same object as the root card: bind assigns the root view itself to this field, so it and
   * getRoot() always refer to one view.
   */
  @NonNull
  public final CardView cvMainCardView;

  @NonNull
  public final ConstraintLayout llItemsLayout;

  private NFeedMultiTableAdapterBinding(@NonNull CardView rootView, @NonNull CheckBox checkBox,
      @NonNull CardView cvMainCardView, @NonNull ConstraintLayout llItemsLayout) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.cvMainCardView = cvMainCardView;
    this.llItemsLayout = llItemsLayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NFeedMultiTableAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NFeedMultiTableAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it; attaching happens
    // separately below. A null parent is fine when attachToParent is false, but a true flag with a
    // null parent throws on addView.
    View root = inflater.inflate(R.layout.n_feed_multi_table_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NFeedMultiTableAdapterBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so breaking out of this block leaves the
    // ID of the first missing view. The checks run checkBox first, then ll_itemsLayout.
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // The root must itself be a CardView, or this cast throws ClassCastException instead of the
      // missing-ID exception below.
      CardView cvMainCardView = (CardView) rootView;

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ll_itemsLayout;
      ConstraintLayout llItemsLayout = ViewBindings.findChildViewById(rootView, id);
      if (llItemsLayout == null) {
        break missingId;
      }

      return new NFeedMultiTableAdapterBinding((CardView) rootView, checkBox, cvMainCardView,
          llItemsLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

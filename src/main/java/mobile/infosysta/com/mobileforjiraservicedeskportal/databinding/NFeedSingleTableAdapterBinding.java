/*
 * Binds a single-select table row: a CardView root holding an items container and a radio button.
 * inflate builds the tree from n_feed_single_table_adapter and hands it to bind. bind casts the
 * root, looks up the two children in order and returns a holder whose fields are all non-null. A
 * missing child ends binding with an exception naming its ID.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class NFeedSingleTableAdapterBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same object as the root card, because bind assigns the root itself here.
   */
  @NonNull
  public final CardView cvSingleMainCardView;

  @NonNull
  public final LinearLayout llSingleItemsLayout;

  @NonNull
  public final RadioButton radio;

  private NFeedSingleTableAdapterBinding(@NonNull CardView rootView,
      @NonNull CardView cvSingleMainCardView, @NonNull LinearLayout llSingleItemsLayout,
      @NonNull RadioButton radio) {
    this.rootView = rootView;
    this.cvSingleMainCardView = cvSingleMainCardView;
    this.llSingleItemsLayout = llSingleItemsLayout;
    this.radio = radio;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NFeedSingleTableAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NFeedSingleTableAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching is a separate step, so
    // passing true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.n_feed_single_table_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NFeedSingleTableAdapterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a CardView throws
      // ClassCastException before either ID is checked.
      CardView cvSingleMainCardView = (CardView) rootView;

      // id is updated before each search so that, after a break, it names the view that was not
      // found: ll_singleItemsLayout is checked first, radio second.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ll_singleItemsLayout;
      LinearLayout llSingleItemsLayout = ViewBindings.findChildViewById(rootView, id);
      if (llSingleItemsLayout == null) {
        break missingId;
      }

      // The radio ID is read from the androidx.appcompat resource class, unlike the container's ID
      // above, so the layout must use that ID on its radio button.
      id = androidx.appcompat.R.id.radio;
      RadioButton radio = ViewBindings.findChildViewById(rootView, id);
      if (radio == null) {
        break missingId;
      }

      return new NFeedSingleTableAdapterBinding((CardView) rootView, cvSingleMainCardView,
          llSingleItemsLayout, radio);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

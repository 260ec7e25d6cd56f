/*
 * Binds a single-choice row of an auto-complete list: a ConstraintLayout root holding a radio
 * button and a name label. inflate builds the tree from n_feed_single_auto_complete_adapter, then
 * bind locates both children by ID and stores them. If the root has the wrong type, bind throws a
 * cast exception; if a child is absent, it throws an exception that names the resource.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class NFeedSingleAutoCompleteAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the root: bind stores the root layout both here and in rootView.
   */
  @NonNull
  public final ConstraintLayout clMainView;

  @NonNull
  public final RadioButton radio;

  @NonNull
  public final TextView tvName;

  private NFeedSingleAutoCompleteAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMainView, @NonNull RadioButton radio, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.clMainView = clMainView;
    this.radio = radio;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NFeedSingleAutoCompleteAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NFeedSingleAutoCompleteAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root the parent's layout params.
    // addView then attaches it only on request, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.n_feed_single_auto_complete_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NFeedSingleAutoCompleteAdapterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type fails with ClassCastException
      // before either ID is checked.
      ConstraintLayout clMainView = (ConstraintLayout) rootView;

      // The radio ID comes from the androidx.appcompat resource class, so the layout's radio
      // button must carry that ID for the lookup to succeed.
      id = androidx.appcompat.R.id.radio;
      RadioButton radio = ViewBindings.findChildViewById(rootView, id);
      if (radio == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      return new NFeedSingleAutoCompleteAdapterBinding((ConstraintLayout) rootView, clMainView,
          radio, tvName);
    }
    // Only reached by a break. At that point id holds the ID that failed, radio before tv_name,
    // and getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

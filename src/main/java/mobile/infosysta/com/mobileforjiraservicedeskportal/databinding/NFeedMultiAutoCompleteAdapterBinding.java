/*
 * Binds the n_feed_multi_auto_complete_adapter layout: a checkbox and a name label under a
 * ConstraintLayout root, which is also exposed as clMainView. inflate builds the tree and
 * delegates to bind. bind requires both children and throws a NullPointerException naming the
 * first one missing.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class NFeedMultiAutoCompleteAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ConstraintLayout clMainView;

  @NonNull
  public final TextView tvName;

  private NFeedMultiAutoCompleteAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checkBox, @NonNull ConstraintLayout clMainView, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.clMainView = clMainView;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NFeedMultiAutoCompleteAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NFeedMultiAutoCompleteAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so bind receives the layout root rather than the parent;
    // addView attaches it only on request.
    View root = inflater.inflate(R.layout.n_feed_multi_auto_complete_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NFeedMultiAutoCompleteAdapterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // Here the root cast comes after the checkbox lookup, so a missing checkbox is reported
      // before a root of the wrong type could throw a ClassCastException.
      ConstraintLayout clMainView = (ConstraintLayout) rootView;

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      return new NFeedMultiAutoCompleteAdapterBinding((ConstraintLayout) rootView, checkBox,
          clMainView, tvName);
    }
    // id holds whichever of checkBox or tv_name was searched last, so the message names the
    // missing one. If both are missing, only checkBox is reported, because the block stops at the
    // first null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

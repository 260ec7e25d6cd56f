/*
 * Binds a small layout of two text views, a title and a value, under a ConstraintLayout root. The
 * inflate overloads inflate the layout and pass its root to bind. bind checks both views and
 * either builds the binding or throws, naming the missing id.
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

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class DetailsStringLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvStringTitle;

  @NonNull
  public final TextView tvStringValue;

  private DetailsStringLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvStringTitle, @NonNull TextView tvStringValue) {
    this.rootView = rootView;
    this.tvStringTitle = tvStringTitle;
    this.tvStringValue = tvStringValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsStringLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates without attaching, then adds the root to parent by hand; a null parent with
   * attachToParent true throws on addView.
   */
  @NonNull
  public static DetailsStringLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.details_string_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The title is checked before the value; if both are missing, only the title's id is named in
   * the error.
   */
  @NonNull
  public static DetailsStringLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_stringTitle;
      TextView tvStringTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStringTitle == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_stringValue;
      TextView tvStringValue = ViewBindings.findChildViewById(rootView, id);
      if (tvStringValue == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed; any other root type throws a
      // ClassCastException.
      return new DetailsStringLayoutBinding((ConstraintLayout) rootView, tvStringTitle,
          tvStringValue);
    }
    // id still holds the id of the lookup that failed, because it is assigned before each lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

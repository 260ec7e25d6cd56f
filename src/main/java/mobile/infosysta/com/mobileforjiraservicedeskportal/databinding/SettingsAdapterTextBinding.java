/*
 * Turns the settings row layout into one object of typed view references. Both inflate overloads
 * build the view tree and pass it to bind. bind looks up each required child by id and returns a
 * binding holding all of them, or throws an error naming the first id it could not find. The root
 * must be a MaterialRippleLayout, and that same root is exposed through getRoot and as
 * mrlMainViewText.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.balysv.materialripple.MaterialRippleLayout;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class SettingsAdapterTextBinding implements ViewBinding {
  /**
   * Kept private so callers reach the root only through getRoot, which the ViewBinding interface
   * requires.
   */
  @NonNull
  private final MaterialRippleLayout rootView;

  @NonNull
  public final ImageButton bUpdateApplication;

  @NonNull
  public final ConstraintLayout clMainViewText;

  @NonNull
  public final MaterialRippleLayout mpUpdateButton;

  /**
   * Not a child lookup: bind casts the root into this field, so it is the very object getRoot
   * returns.
   */
  @NonNull
  public final MaterialRippleLayout mrlMainViewText;

  @NonNull
  public final ImageView tvLabelItemImage;

  @NonNull
  public final TextView tvTextValue;

  @NonNull
  public final TextView tvTitleText;

  /**
   * Private, so bind is the only way to build an instance, and it passes a non-null view for every
   * argument.
   */
  private SettingsAdapterTextBinding(@NonNull MaterialRippleLayout rootView,
      @NonNull ImageButton bUpdateApplication, @NonNull ConstraintLayout clMainViewText,
      @NonNull MaterialRippleLayout mpUpdateButton, @NonNull MaterialRippleLayout mrlMainViewText,
      @NonNull ImageView tvLabelItemImage, @NonNull TextView tvTextValue,
      @NonNull TextView tvTitleText) {
    this.rootView = rootView;
    this.bUpdateApplication = bUpdateApplication;
    this.clMainViewText = clMainViewText;
    this.mpUpdateButton = mpUpdateButton;
    this.mrlMainViewText = mrlMainViewText;
    this.tvLabelItemImage = tvLabelItemImage;
    this.tvTextValue = tvTextValue;
    this.tvTitleText = tvTitleText;
  }

  @Override
  @NonNull
  public MaterialRippleLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsAdapterTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsAdapterTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but false lets the parent supply layout parameters without
    // attaching. Attaching happens below only on request, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.settings_adapter_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsAdapterTextBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.b_updateApplication;
      ImageButton bUpdateApplication = ViewBindings.findChildViewById(rootView, id);
      if (bUpdateApplication == null) {
        break missingId;
      }

      id = R.id.cl_mainViewText;
      ConstraintLayout clMainViewText = ViewBindings.findChildViewById(rootView, id);
      if (clMainViewText == null) {
        break missingId;
      }

      id = R.id.mp_updateButton;
      MaterialRippleLayout mpUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (mpUpdateButton == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because the child search runs beneath the root and
      // would not find it. A root of another type fails here with a ClassCastException.
      MaterialRippleLayout mrlMainViewText = (MaterialRippleLayout) rootView;

      id = R.id.tv_labelItemImage;
      ImageView tvLabelItemImage = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelItemImage == null) {
        break missingId;
      }

      id = R.id.tv_textValue;
      TextView tvTextValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTextValue == null) {
        break missingId;
      }

      id = R.id.tv_titleText;
      TextView tvTitleText = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleText == null) {
        break missingId;
      }

      return new SettingsAdapterTextBinding((MaterialRippleLayout) rootView, bUpdateApplication,
          clMainViewText, mpUpdateButton, mrlMainViewText, tvLabelItemImage, tvTextValue,
          tvTitleText);
    }
    // Reached only through a break, with id still set to the lookup that failed. If both the image
    // button and the title text are absent, the image button's id is reported because it is
    // checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the multi_line_text_field layout: a root container holding a CustomEditText, a material
 * TextInputLayout, a tip image and a separate error TextView. Both inflate paths end in bind. bind
 * resolves the four children in a fixed order and builds the holder only when every one is
 * present; otherwise it throws a NullPointerException naming the first missing id. Callers keep
 * the binding and reach the widgets through its final fields, and getRoot returns the same view as
 * clMultiLineTextFieldMainView.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import CustomComponent.CustomEditText;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class MultiLineTextFieldBinding implements ViewBinding {
  /**
   * This is the same object as clMultiLineTextFieldMainView; getRoot hands it out typed as
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMultiLineTextFieldMainView;

  @NonNull
  public final CustomEditText eetTextFieldEditText;

  @NonNull
  public final ImageView ivTipImage;

  @NonNull
  public final TextInputLayout tfbTextFieldBox;

  @NonNull
  public final TextView tvTextFieldErrorMessage;

  private MultiLineTextFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMultiLineTextFieldMainView,
      @NonNull CustomEditText eetTextFieldEditText, @NonNull ImageView ivTipImage,
      @NonNull TextInputLayout tfbTextFieldBox, @NonNull TextView tvTextFieldErrorMessage) {
    this.rootView = rootView;
    this.clMultiLineTextFieldMainView = clMultiLineTextFieldMainView;
    this.eetTextFieldEditText = eetTextFieldEditText;
    this.ivTipImage = ivTipImage;
    this.tfbTextFieldBox = tfbTextFieldBox;
    this.tvTextFieldErrorMessage = tvTextFieldErrorMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiLineTextFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiLineTextFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout root rather than the parent, and that
    // root is what bind must receive.
    View root = inflater.inflate(R.layout.multi_line_text_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiLineTextFieldBinding bind(@NonNull View rootView) {
    ConstraintLayout clMultiLineTextFieldMainView = (ConstraintLayout) rootView;

    int id;
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.eet_textFieldEditText;
      // The lookup's result type is inferred from the variable. So a view with this id that is not
      // a CustomEditText fails with a ClassCastException, not with the missing-view error.
      CustomEditText eetTextFieldEditText = ViewBindings.findChildViewById(rootView, id);
      if (eetTextFieldEditText == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_tipImage;
      ImageView ivTipImage = ViewBindings.findChildViewById(rootView, id);
      if (ivTipImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tfb_textFieldBox;
      TextInputLayout tfbTextFieldBox = ViewBindings.findChildViewById(rootView, id);
      if (tfbTextFieldBox == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_textFieldErrorMessage;
      TextView tvTextFieldErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvTextFieldErrorMessage == null) {
        break missingId;
      }

      return new MultiLineTextFieldBinding((ConstraintLayout) rootView,
          clMultiLineTextFieldMainView, eetTextFieldEditText, ivTipImage, tfbTextFieldBox,
          tvTextFieldErrorMessage);
    }
    // Reached only through a break. getResourceName turns the numeric id into a package:type/entry
    // name for the message, and it throws on its own if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a form field that offers a choice through a radio group, with a label, a tip image and an
 * error message text. inflate produces the layout and hands its root to bind. bind treats the root
 * as the field container, then requires four children in a fixed order and wraps them in an
 * immutable holder. The first absent child stops bind with an exception naming its id.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class RadioSelectFieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the root field, since bind assigns the root itself here.
   */
  @NonNull
  public final ConstraintLayout clRadioSelectFieldView;

  @NonNull
  public final ImageView ivTipImage;

  @NonNull
  public final RadioGroup llRadioContainer;

  @NonNull
  public final TextView tvRadioSelectLabel;

  @NonNull
  public final TextView tvTextFieldErrorMessage;

  private RadioSelectFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRadioSelectFieldView, @NonNull ImageView ivTipImage,
      @NonNull RadioGroup llRadioContainer, @NonNull TextView tvRadioSelectLabel,
      @NonNull TextView tvTextFieldErrorMessage) {
    this.rootView = rootView;
    this.clRadioSelectFieldView = clRadioSelectFieldView;
    this.ivTipImage = ivTipImage;
    this.llRadioContainer = llRadioContainer;
    this.tvRadioSelectLabel = tvRadioSelectLabel;
    this.tvTextFieldErrorMessage = tvTextFieldErrorMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioSelectFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioSelectFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; with attachToParent true the root is added by hand, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.radio_select_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioSelectFieldBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    missingId: {
      // Cast first, so a root that is not a ConstraintLayout fails with ClassCastException before
      // any lookup.
      ConstraintLayout clRadioSelectFieldView = (ConstraintLayout) rootView;

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_tipImage;
      ImageView ivTipImage = ViewBindings.findChildViewById(rootView, id);
      if (ivTipImage == null) {
        break missingId;
      }

      // The lookup's result type is inferred from the variable, so a view with this id that is not
      // a RadioGroup fails with ClassCastException at this assignment rather than with the
      // missing-view error.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ll_radioContainer;
      RadioGroup llRadioContainer = ViewBindings.findChildViewById(rootView, id);
      if (llRadioContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_radioSelectLabel;
      TextView tvRadioSelectLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRadioSelectLabel == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_textFieldErrorMessage;
      TextView tvTextFieldErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvTextFieldErrorMessage == null) {
        break missingId;
      }

      return new RadioSelectFieldBinding((ConstraintLayout) rootView, clRadioSelectFieldView,
          ivTipImage, llRadioContainer, tvRadioSelectLabel, tvTextFieldErrorMessage);
    }
    // For example, if iv_tipImage and ll_radioContainer are found but tv_radioSelectLabel is
    // absent, id holds the label's id, the message names it, and tv_textFieldErrorMessage is never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

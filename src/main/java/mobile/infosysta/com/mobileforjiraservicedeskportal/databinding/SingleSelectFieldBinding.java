/*
 * Turns the single-select field layout into one object of typed view references. The inflate
 * overloads create the view tree and pass it to bind. bind looks up ten required children in a
 * fixed order and fails on the first missing id. The root ConstraintLayout is stored twice, as the
 * private root and as clSelectFieldView. Callers use the public fields to show a label, a value,
 * an avatar, a clear icon, a progress bar and an error message. This binding only holds the views
 * and sets no content.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class SingleSelectFieldBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; it is the same object as clSelectFieldView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled by casting the root in bind, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout clSelectFieldView;

  @NonNull
  public final ConstraintLayout clValueContainer;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivRightImage;

  @NonNull
  public final ImageView ivTipImage;

  @NonNull
  public final ProgressBar pbSingleSelectField;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvLabelValue;

  @NonNull
  public final TextView tvTextFieldErrorMessage;

  /**
   * Typed only as View, so any widget carrying the view id satisfies this lookup.
   */
  @NonNull
  public final View view;

  /**
   * Private; bind is the only caller shown, and it supplies every view non-null.
   */
  private SingleSelectFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clSelectFieldView, @NonNull ConstraintLayout clValueContainer,
      @NonNull ImageView ivAvatar, @NonNull ImageView ivClear, @NonNull ImageView ivRightImage,
      @NonNull ImageView ivTipImage, @NonNull ProgressBar pbSingleSelectField,
      @NonNull TextView tvLabel, @NonNull TextView tvLabelValue,
      @NonNull TextView tvTextFieldErrorMessage, @NonNull View view) {
    this.rootView = rootView;
    this.clSelectFieldView = clSelectFieldView;
    this.clValueContainer = clValueContainer;
    this.ivAvatar = ivAvatar;
    this.ivClear = ivClear;
    this.ivRightImage = ivRightImage;
    this.ivTipImage = ivTipImage;
    this.pbSingleSelectField = pbSingleSelectField;
    this.tvLabel = tvLabel;
    this.tvLabelValue = tvLabelValue;
    this.tvTextFieldErrorMessage = tvTextFieldErrorMessage;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleSelectFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleSelectFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout parameters only; with attachToParent true the parent must be
    // non-null or addView fails.
    View root = inflater.inflate(R.layout.single_select_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both the attached and the detached cases go through the same lookups, so a missing child
    // fails either way.
    return bind(root);
  }

  @NonNull
  public static SingleSelectFieldBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      // This cast runs before id is assigned. A root that is not a ConstraintLayout therefore
      // throws a ClassCastException instead of the missing-view error.
      ConstraintLayout clSelectFieldView = (ConstraintLayout) rootView;

      id = R.id.cl_valueContainer;
      // The lookup returns the type of the variable it is assigned to. A view with this id but of
      // another type fails with a ClassCastException, not with the missing-view error.
      ConstraintLayout clValueContainer = ViewBindings.findChildViewById(rootView, id);
      if (clValueContainer == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.iv_rightImage;
      ImageView ivRightImage = ViewBindings.findChildViewById(rootView, id);
      if (ivRightImage == null) {
        break missingId;
      }

      id = R.id.iv_tipImage;
      ImageView ivTipImage = ViewBindings.findChildViewById(rootView, id);
      if (ivTipImage == null) {
        break missingId;
      }

      id = R.id.pb_singleSelectField;
      ProgressBar pbSingleSelectField = ViewBindings.findChildViewById(rootView, id);
      if (pbSingleSelectField == null) {
        break missingId;
      }

      id = R.id.tv_label;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.tv_labelValue;
      TextView tvLabelValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelValue == null) {
        break missingId;
      }

      id = R.id.tv_textFieldErrorMessage;
      TextView tvTextFieldErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvTextFieldErrorMessage == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new SingleSelectFieldBinding((ConstraintLayout) rootView, clSelectFieldView,
          clValueContainer, ivAvatar, ivClear, ivRightImage, ivTipImage, pbSingleSelectField,
          tvLabel, tvLabelValue, tvTextFieldErrorMessage, view);
    }
    // id holds the last value assigned before the break. If only tv_label and view are absent,
    // tv_label is named, because it is checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the date-time select field layout: a label, a value text in its own container, clear,
 * right and tip icons, an error message text and a plain view, all under a ConstraintLayout root
 * exposed as clDateSelectFieldView. inflate builds the tree, and bind resolves the eight children
 * in a fixed order and passes them with the root to the private constructor. A caller gets either
 * an instance with every field non-null or an exception naming the first missing child.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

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

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class DatetimeSelectFieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView and the value getRoot returns.
   */
  @NonNull
  public final ConstraintLayout clDateSelectFieldView;

  /**
   * A descendant ConstraintLayout found by id, distinct from the root.
   */
  @NonNull
  public final ConstraintLayout clValueContainer;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivRightImage;

  @NonNull
  public final ImageView ivTipImage;

  @NonNull
  public final TextView tvDateLabel;

  @NonNull
  public final TextView tvDateValueLabel;

  @NonNull
  public final TextView tvTextFieldErrorMessage;

  /**
   * Typed as the base View, so bind accepts any view class that carries this id.
   */
  @NonNull
  public final View view;

  private DatetimeSelectFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDateSelectFieldView,
      @NonNull ConstraintLayout clValueContainer,
      @NonNull ImageView ivClear, @NonNull ImageView ivRightImage, @NonNull ImageView ivTipImage,
      @NonNull TextView tvDateLabel, @NonNull TextView tvDateValueLabel,
      @NonNull TextView tvTextFieldErrorMessage, @NonNull View view) {
    this.rootView = rootView;
    this.clDateSelectFieldView = clDateSelectFieldView;
    this.clValueContainer = clValueContainer;
    this.ivClear = ivClear;
    this.ivRightImage = ivRightImage;
    this.ivTipImage = ivTipImage;
    this.tvDateLabel = tvDateLabel;
    this.tvDateValueLabel = tvDateValueLabel;
    this.tvTextFieldErrorMessage = tvTextFieldErrorMessage;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DatetimeSelectFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DatetimeSelectFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the field's own root. The manual addView attaches it
    // only when asked and fails on a null parent.
    View root = inflater.inflate(R.layout.datetime_select_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatetimeSelectFieldBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root of another type throws ClassCastException
      // ahead of the missing-id check.
      ConstraintLayout clDateSelectFieldView = (ConstraintLayout) rootView;

      // Order is cl_valueContainer, iv_clear, iv_rightImage, iv_tipImage, tv_dateLabel,
      // tv_dateValueLabel, tv_textFieldErrorMessage, then view. For example, if both iv_tipImage
      // and view are absent, the break happens at iv_tipImage and only that name is reported.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_valueContainer;
      ConstraintLayout clValueContainer = ViewBindings.findChildViewById(rootView, id);
      if (clValueContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_rightImage;
      ImageView ivRightImage = ViewBindings.findChildViewById(rootView, id);
      if (ivRightImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_tipImage;
      ImageView ivTipImage = ViewBindings.findChildViewById(rootView, id);
      if (ivTipImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_dateLabel;
      TextView tvDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDateLabel == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_dateValueLabel;
      TextView tvDateValueLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDateValueLabel == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_textFieldErrorMessage;
      TextView tvTextFieldErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvTextFieldErrorMessage == null) {
        break missingId;
      }

      // The last lookup uses the id named view. findChildViewById searches only below the root, so
      // the root carrying this id would not satisfy it.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new DatetimeSelectFieldBinding((ConstraintLayout) rootView, clDateSelectFieldView,
          clValueContainer, ivClear, ivRightImage, ivTipImage, tvDateLabel, tvDateValueLabel,
          tvTextFieldErrorMessage, view);
    }
    // id still holds the constant set just before the failed lookup, and getResourceName turns it
    // into the readable name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

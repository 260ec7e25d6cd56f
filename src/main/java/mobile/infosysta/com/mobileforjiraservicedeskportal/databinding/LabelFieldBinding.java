/*
 * Gives typed access to the views of the label field layout: a chip container, a label text, an
 * error message text, two images and a plain view. inflate creates the layout and hands its root
 * to bind, which may also be called on a view that was inflated elsewhere. bind confirms each
 * child by id in turn and throws on the first one absent, so a binding is only built with every
 * field set.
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

import com.google.android.flexbox.FlexboxLayout;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class LabelFieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root itself, cast rather than looked up; this field and getRoot refer to the same view.
   */
  @NonNull
  public final ConstraintLayout clLabelSelectMainView;

  @NonNull
  public final FlexboxLayout fblChipContainer;

  @NonNull
  public final ImageView ivRightImage;

  @NonNull
  public final ImageView ivTipImage;

  @NonNull
  public final TextView tvLabelSelect;

  @NonNull
  public final TextView tvTextFieldErrorMessage;

  /**
   * Typed only as View, since the lookup for R.id.view asks for no more specific class.
   */
  @NonNull
  public final View view;

  private LabelFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clLabelSelectMainView, @NonNull FlexboxLayout fblChipContainer,
      @NonNull ImageView ivRightImage, @NonNull ImageView ivTipImage,
      @NonNull TextView tvLabelSelect, @NonNull TextView tvTextFieldErrorMessage,
      @NonNull View view) {
    this.rootView = rootView;
    this.clLabelSelectMainView = clLabelSelectMainView;
    this.fblChipContainer = fblChipContainer;
    this.ivRightImage = ivRightImage;
    this.ivTipImage = ivTipImage;
    this.tvLabelSelect = tvLabelSelect;
    this.tvTextFieldErrorMessage = tvTextFieldErrorMessage;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LabelFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LabelFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view as the layout root that bind expects; with
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.label_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LabelFieldBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A root that is not a ConstraintLayout throws ClassCastException here, before any child
      // lookup.
      ConstraintLayout clLabelSelectMainView = (ConstraintLayout) rootView;

      id = R.id.fbl_chipContainer;
      FlexboxLayout fblChipContainer = ViewBindings.findChildViewById(rootView, id);
      if (fblChipContainer == null) {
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

      id = R.id.tv_labelSelect;
      TextView tvLabelSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelSelect == null) {
        break missingId;
      }

      id = R.id.tv_textFieldErrorMessage;
      TextView tvTextFieldErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvTextFieldErrorMessage == null) {
        break missingId;
      }

      // Checked last, so if both tv_labelSelect and view were missing, the message would name
      // tv_labelSelect, the first miss.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new LabelFieldBinding((ConstraintLayout) rootView, clLabelSelectMainView,
          fblChipContainer, ivRightImage, ivTipImage, tvLabelSelect, tvTextFieldErrorMessage, view);
    }
    // id still holds the failed lookup's id, which getResourceName turns into its name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

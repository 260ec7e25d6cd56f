/*
 * Holds typed references to the widgets of the cascading select field layout: a main row and a
 * child row, each with a label, a value text, a clear icon and a right-hand image, plus a tip
 * image, an error message and three plain views. Callers get an instance either from inflate,
 * which inflates the layout and passes its root to bind, or from bind on a view that already
 * exists. bind looks up each required view by ID in a fixed order. It either returns a binding
 * whose fields are all non-null and final, or it throws an exception that names the first ID it
 * could not find.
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

public final class CascadingSelectFieldBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as a ConstraintLayout rather
   * than a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View cascadeChildView;

  @NonNull
  public final View cascadeMainView;

  @NonNull
  public final ConstraintLayout clCascadeChildValueContainer;

  @NonNull
  public final ConstraintLayout clCascadeMainValueContainer;

  /**
   * Not looked up by ID: bind fills this with the root view itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout clCascadingSelectFieldView;

  @NonNull
  public final ImageView ivCascadeChildClear;

  @NonNull
  public final ImageView ivCascadeChildRightImage;

  @NonNull
  public final ImageView ivCascadeMainClear;

  @NonNull
  public final ImageView ivCascadeMainRightImage;

  @NonNull
  public final ImageView ivTipImage;

  @NonNull
  public final TextView tvCascadeChildLabel;

  @NonNull
  public final TextView tvCascadeChildLabelValue;

  @NonNull
  public final TextView tvCascadeMainLabel;

  @NonNull
  public final TextView tvCascadeMainLabelValue;

  @NonNull
  public final TextView tvTextFieldErrorMessage;

  @NonNull
  public final View view2;

  /**
   * Private, so bind is the only way to build an instance, and bind calls it only after every
   * lookup has succeeded.
   */
  private CascadingSelectFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull View cascadeChildView, @NonNull View cascadeMainView,
      @NonNull ConstraintLayout clCascadeChildValueContainer,
      @NonNull ConstraintLayout clCascadeMainValueContainer,
      @NonNull ConstraintLayout clCascadingSelectFieldView, @NonNull ImageView ivCascadeChildClear,
      @NonNull ImageView ivCascadeChildRightImage, @NonNull ImageView ivCascadeMainClear,
      @NonNull ImageView ivCascadeMainRightImage, @NonNull ImageView ivTipImage,
      @NonNull TextView tvCascadeChildLabel, @NonNull TextView tvCascadeChildLabelValue,
      @NonNull TextView tvCascadeMainLabel, @NonNull TextView tvCascadeMainLabelValue,
      @NonNull TextView tvTextFieldErrorMessage, @NonNull View view2) {
    this.rootView = rootView;
    this.cascadeChildView = cascadeChildView;
    this.cascadeMainView = cascadeMainView;
    this.clCascadeChildValueContainer = clCascadeChildValueContainer;
    this.clCascadeMainValueContainer = clCascadeMainValueContainer;
    this.clCascadingSelectFieldView = clCascadingSelectFieldView;
    this.ivCascadeChildClear = ivCascadeChildClear;
    this.ivCascadeChildRightImage = ivCascadeChildRightImage;
    this.ivCascadeMainClear = ivCascadeMainClear;
    this.ivCascadeMainRightImage = ivCascadeMainRightImage;
    this.ivTipImage = ivTipImage;
    this.tvCascadeChildLabel = tvCascadeChildLabel;
    this.tvCascadeChildLabelValue = tvCascadeChildLabelValue;
    this.tvCascadeMainLabel = tvCascadeMainLabel;
    this.tvCascadeMainLabelValue = tvCascadeMainLabelValue;
    this.tvTextFieldErrorMessage = tvTextFieldErrorMessage;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CascadingSelectFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CascadingSelectFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build layout params that suit the parent,
    // while attaching stays under the explicit addView below.
    View root = inflater.inflate(R.layout.cascading_select_field, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a view is missing, the root is already in the parent when
    // the exception propagates.
    return bind(root);
  }

  @NonNull
  public static CascadingSelectFieldBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Every lookup runs in order inside this block, and the success path returns from inside it,
    // so the code after the block runs only after a break.
    missingId: {
      id = R.id.cascadeChildView;
      View cascadeChildView = ViewBindings.findChildViewById(rootView, id);
      if (cascadeChildView == null) {
        break missingId;
      }

      id = R.id.cascadeMainView;
      View cascadeMainView = ViewBindings.findChildViewById(rootView, id);
      if (cascadeMainView == null) {
        break missingId;
      }

      // From here on, most IDs come from the other R class, while cascadeChildView,
      // cascadeMainView and view2 use this module's R. Only the int value matters to the lookup.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_cascadeChildValueContainer;
      ConstraintLayout clCascadeChildValueContainer = ViewBindings.findChildViewById(rootView, id);
      if (clCascadeChildValueContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_cascadeMainValueContainer;
      ConstraintLayout clCascadeMainValueContainer = ViewBindings.findChildViewById(rootView, id);
      if (clCascadeMainValueContainer == null) {
        break missingId;
      }

      // A cast instead of a lookup, so this step can never break out; a root that is not a
      // ConstraintLayout fails here with ClassCastException, after the first four lookups have
      // passed.
      ConstraintLayout clCascadingSelectFieldView = (ConstraintLayout) rootView;

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_cascadeChildClear;
      ImageView ivCascadeChildClear = ViewBindings.findChildViewById(rootView, id);
      if (ivCascadeChildClear == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_cascadeChildRightImage;
      ImageView ivCascadeChildRightImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCascadeChildRightImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_cascadeMainClear;
      ImageView ivCascadeMainClear = ViewBindings.findChildViewById(rootView, id);
      if (ivCascadeMainClear == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_cascadeMainRightImage;
      ImageView ivCascadeMainRightImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCascadeMainRightImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_tipImage;
      ImageView ivTipImage = ViewBindings.findChildViewById(rootView, id);
      if (ivTipImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_cascadeChildLabel;
      TextView tvCascadeChildLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCascadeChildLabel == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_cascadeChildLabelValue;
      TextView tvCascadeChildLabelValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCascadeChildLabelValue == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_cascadeMainLabel;
      TextView tvCascadeMainLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCascadeMainLabel == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_cascadeMainLabelValue;
      TextView tvCascadeMainLabelValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCascadeMainLabelValue == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_textFieldErrorMessage;
      TextView tvTextFieldErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvTextFieldErrorMessage == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // The root is cast again and passed twice, once as the private root and once as
      // clCascadingSelectFieldView.
      return new CascadingSelectFieldBinding((ConstraintLayout) rootView, cascadeChildView,
          cascadeMainView, clCascadeChildValueContainer, clCascadeMainValueContainer,
          clCascadingSelectFieldView, ivCascadeChildClear, ivCascadeChildRightImage,
          ivCascadeMainClear, ivCascadeMainRightImage, ivTipImage, tvCascadeChildLabel,
          tvCascadeChildLabelValue, tvCascadeMainLabel, tvCascadeMainLabelValue,
          tvTextFieldErrorMessage, view2);
    }
    // Example: if every view before tv_cascadeMainLabel is found but that one is not, id still
    // holds its value. getResourceName turns it into the "package:id/tv_cascadeMainLabel" form,
    // which goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing, rather than returning null, means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

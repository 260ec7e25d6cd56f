/*
 * Binds the multi_select_field layout, giving typed access to its ConstraintLayout root and seven
 * required children of mixed widget types, including a FlexboxLayout container. inflate builds the
 * tree and passes the root to bind. bind resolves the children one after another inside a labelled
 * block and returns a holder only when all are found. A missing child breaks out of the block, and
 * the shared id variable then names it in the NullPointerException thrown at the end.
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

import com.google.android.flexbox.FlexboxLayout;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class MultiSelectFieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMultiSelectFieldView;

  @NonNull
  public final ImageView ivRightImage;

  @NonNull
  public final ImageView ivTipImage;

  @NonNull
  public final FlexboxLayout llShipContainer;

  @NonNull
  public final ProgressBar pbSingleSelectField;

  @NonNull
  public final TextView tvMultiSelectLabel;

  @NonNull
  public final TextView tvTextFieldErrorMessage;

  /**
   * Looked up with R.id.view from this module's R class, while the other children take their ids
   * from the com.infosysta.mobile.mfjsdp.autohall R class.
   */
  @NonNull
  public final View view;

  private MultiSelectFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMultiSelectFieldView, @NonNull ImageView ivRightImage,
      @NonNull ImageView ivTipImage, @NonNull FlexboxLayout llShipContainer,
      @NonNull ProgressBar pbSingleSelectField, @NonNull TextView tvMultiSelectLabel,
      @NonNull TextView tvTextFieldErrorMessage, @NonNull View view) {
    this.rootView = rootView;
    this.clMultiSelectFieldView = clMultiSelectFieldView;
    this.ivRightImage = ivRightImage;
    this.ivTipImage = ivTipImage;
    this.llShipContainer = llShipContainer;
    this.pbSingleSelectField = pbSingleSelectField;
    this.tvMultiSelectLabel = tvMultiSelectLabel;
    this.tvTextFieldErrorMessage = tvTextFieldErrorMessage;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiSelectFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiSelectFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to create layout params, and addView attaches the root separately.
    // So attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.multi_select_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiSelectFieldBinding bind(@NonNull View rootView) {
    // The same view becomes both rootView and clMultiSelectFieldView. A root that is not a
    // ConstraintLayout throws a ClassCastException here, before any lookup.
    ConstraintLayout clMultiSelectFieldView = (ConstraintLayout) rootView;

    int id;
    // Lookups run in a fixed order and stop at the first null. If ivRightImage, ivTipImage and
    // llShipContainer are found but pbSingleSelectField is absent, id still holds
    // pb_singleSelectField and the last three children are never searched.
    missingId: {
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

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ll_ShipContainer;
      // The generic lookup casts to FlexboxLayout on assignment, so a view of another type with
      // this id throws a ClassCastException instead of the missing-view error.
      FlexboxLayout llShipContainer = ViewBindings.findChildViewById(rootView, id);
      if (llShipContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_singleSelectField;
      ProgressBar pbSingleSelectField = ViewBindings.findChildViewById(rootView, id);
      if (pbSingleSelectField == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_multiSelectLabel;
      TextView tvMultiSelectLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMultiSelectLabel == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_textFieldErrorMessage;
      TextView tvTextFieldErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvTextFieldErrorMessage == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // All seven children are non-null by this point, which the @NonNull fields rely on. The root
      // is passed twice, as rootView and as clMultiSelectFieldView.
      return new MultiSelectFieldBinding((ConstraintLayout) rootView, clMultiSelectFieldView,
          ivRightImage, ivTipImage, llShipContainer, pbSingleSelectField, tvMultiSelectLabel,
          tvTextFieldErrorMessage, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

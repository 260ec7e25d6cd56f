/*
 * Binds the multi_user_picker_field layout: a ConstraintLayout root plus seven required children,
 * among them a FlexboxLayout chip container, a progress bar and an error text. inflate creates the
 * tree and hands its root to bind. bind resolves the children in a fixed order inside a labelled
 * block and builds the holder only when every lookup succeeds. Otherwise the shared id variable
 * identifies the first missing child in the NullPointerException thrown at the end, so no partly
 * filled binding is ever returned.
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

public final class MultiUserPickerFieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMultiUserSelectMainView;

  @NonNull
  public final FlexboxLayout fblChipContainer;

  @NonNull
  public final ImageView ivRightImage;

  @NonNull
  public final ImageView ivTipImage;

  @NonNull
  public final ProgressBar pbMultiUserPickerField;

  @NonNull
  public final TextView tvMultiUserSelectLabel;

  @NonNull
  public final TextView tvTextFieldErrorMessage;

  /**
   * Resolved with R.id.view from this module's R class; every other child id comes from the
   * com.infosysta.mobile.mfjsdp.autohall R class.
   */
  @NonNull
  public final View view;

  private MultiUserPickerFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMultiUserSelectMainView, @NonNull FlexboxLayout fblChipContainer,
      @NonNull ImageView ivRightImage, @NonNull ImageView ivTipImage,
      @NonNull ProgressBar pbMultiUserPickerField, @NonNull TextView tvMultiUserSelectLabel,
      @NonNull TextView tvTextFieldErrorMessage, @NonNull View view) {
    this.rootView = rootView;
    this.clMultiUserSelectMainView = clMultiUserSelectMainView;
    this.fblChipContainer = fblChipContainer;
    this.ivRightImage = ivRightImage;
    this.ivTipImage = ivTipImage;
    this.pbMultiUserPickerField = pbMultiUserPickerField;
    this.tvMultiUserSelectLabel = tvMultiUserSelectLabel;
    this.tvTextFieldErrorMessage = tvTextFieldErrorMessage;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiUserPickerFieldBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the caller gets a detached tree and must add getRoot
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiUserPickerFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root, not the parent, comes back for bind. With
    // attachToParent true the parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.multi_user_picker_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiUserPickerFieldBinding bind(@NonNull View rootView) {
    // The root is exposed again as clMultiUserSelectMainView. The cast precedes the lookups, so a
    // root of the wrong type gives a ClassCastException rather than the missing-view error.
    ConstraintLayout clMultiUserSelectMainView = (ConstraintLayout) rootView;

    int id;
    // fblChipContainer is searched first. If it is absent, the block is left at once with id
    // holding fbl_chipContainer, and none of the other six children is searched.
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.fbl_chipContainer;
      // The generic lookup casts to FlexboxLayout on assignment, so a view of another type with
      // this id throws a ClassCastException.
      FlexboxLayout fblChipContainer = ViewBindings.findChildViewById(rootView, id);
      if (fblChipContainer == null) {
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

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_multiUserPickerField;
      ProgressBar pbMultiUserPickerField = ViewBindings.findChildViewById(rootView, id);
      if (pbMultiUserPickerField == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_multiUserSelectLabel;
      TextView tvMultiUserSelectLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMultiUserSelectLabel == null) {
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

      // Reached only when all seven lookups returned views, so every @NonNull field is filled. The
      // root is passed both as rootView and as clMultiUserSelectMainView.
      return new MultiUserPickerFieldBinding((ConstraintLayout) rootView,
          clMultiUserSelectMainView, fblChipContainer, ivRightImage, ivTipImage,
          pbMultiUserPickerField, tvMultiUserSelectLabel, tvTextFieldErrorMessage, view);
    }
    // Reached only through a break. getResourceName turns the last assigned id into a
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

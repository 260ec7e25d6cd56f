/*
 * Turns the single user picker field layout into one object of typed view references. inflate
 * creates the tree and passes it to bind. bind walks seven required child ids in order and stops
 * at the first one it cannot find, throwing an error that names that id. The root ConstraintLayout
 * doubles as clUserMainView. Callers fill the LinearLayout chip container, the label, the tip and
 * right images, the progress bar and the error text through the public fields.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class SingleUserPickerFieldBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot; it holds the same object as clUserMainView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Taken from the root by a cast, not found by id.
   */
  @NonNull
  public final ConstraintLayout clUserMainView;

  /**
   * Declared as a LinearLayout, so a view with this id of another type fails with a
   * ClassCastException when bind assigns it.
   */
  @NonNull
  public final LinearLayout fblChipContainer;

  @NonNull
  public final ImageView ivRightImage;

  @NonNull
  public final ImageView ivTipImage;

  @NonNull
  public final ProgressBar pbSingleUserPickerField;

  @NonNull
  public final TextView tvTextFieldErrorMessage;

  @NonNull
  public final TextView tvUserSelectLabel;

  @NonNull
  public final View view;

  /**
   * Private; bind is the only caller, so every field is non-null after construction.
   */
  private SingleUserPickerFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clUserMainView, @NonNull LinearLayout fblChipContainer,
      @NonNull ImageView ivRightImage, @NonNull ImageView ivTipImage,
      @NonNull ProgressBar pbSingleUserPickerField, @NonNull TextView tvTextFieldErrorMessage,
      @NonNull TextView tvUserSelectLabel, @NonNull View view) {
    this.rootView = rootView;
    this.clUserMainView = clUserMainView;
    this.fblChipContainer = fblChipContainer;
    this.ivRightImage = ivRightImage;
    this.ivTipImage = ivTipImage;
    this.pbSingleUserPickerField = pbSingleUserPickerField;
    this.tvTextFieldErrorMessage = tvTextFieldErrorMessage;
    this.tvUserSelectLabel = tvUserSelectLabel;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleUserPickerFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleUserPickerFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; addView below does it only on request, and
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.single_user_picker_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleUserPickerFieldBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      // The cast comes before any id is set. A root of the wrong type throws a ClassCastException
      // rather than the missing-view error.
      ConstraintLayout clUserMainView = (ConstraintLayout) rootView;

      id = R.id.fbl_chipContainer;
      LinearLayout fblChipContainer = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.pb_singleUserPickerField;
      ProgressBar pbSingleUserPickerField = ViewBindings.findChildViewById(rootView, id);
      if (pbSingleUserPickerField == null) {
        break missingId;
      }

      id = R.id.tv_textFieldErrorMessage;
      TextView tvTextFieldErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvTextFieldErrorMessage == null) {
        break missingId;
      }

      id = R.id.tv_userSelectLabel;
      TextView tvUserSelectLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvUserSelectLabel == null) {
        break missingId;
      }

      // Typed as plain View, so any widget with this id is accepted.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new SingleUserPickerFieldBinding((ConstraintLayout) rootView, clUserMainView,
          fblChipContainer, ivRightImage, ivTipImage, pbSingleUserPickerField,
          tvTextFieldErrorMessage, tvUserSelectLabel, view);
    }
    // id is the one set just before the failing lookup. If both fbl_chipContainer and view are
    // absent, fbl_chipContainer is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

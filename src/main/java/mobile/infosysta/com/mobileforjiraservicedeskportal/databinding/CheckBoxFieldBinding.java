/*
 * Holds typed references to the check box field layout: a label, a tip image, an error message
 * text and a LinearLayout that serves as the container for the boxes. The root ConstraintLayout is
 * itself the field view. inflate creates the layout and hands its root to bind. bind casts the
 * root first and then looks up the four children in order, throwing with the first missing ID.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class CheckBoxFieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the root; bind casts rather than looks it up.
   */
  @NonNull
  public final ConstraintLayout clCheckBoxesFieldView;

  @NonNull
  public final ImageView ivTipImage;

  /**
   * Only the container is bound; the views that may be placed inside it are not referenced by this
   * binding.
   */
  @NonNull
  public final LinearLayout llCheckBoxesContainer;

  @NonNull
  public final TextView tvCheckBoxesLabel;

  @NonNull
  public final TextView tvTextFieldErrorMessage;

  private CheckBoxFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCheckBoxesFieldView, @NonNull ImageView ivTipImage,
      @NonNull LinearLayout llCheckBoxesContainer, @NonNull TextView tvCheckBoxesLabel,
      @NonNull TextView tvTextFieldErrorMessage) {
    this.rootView = rootView;
    this.clCheckBoxesFieldView = clCheckBoxesFieldView;
    this.ivTipImage = ivTipImage;
    this.llCheckBoxesContainer = llCheckBoxesContainer;
    this.tvCheckBoxesLabel = tvCheckBoxesLabel;
    this.tvTextFieldErrorMessage = tvTextFieldErrorMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckBoxFieldBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller is responsible for placing getRoot() in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckBoxFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.check_box_field, parent, false);
    // Requires a non-null parent when true; addView is called before bind, so the root is attached
    // even if bind later throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckBoxFieldBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong type fails with ClassCastException
      // before any missing ID can be reported.
      ConstraintLayout clCheckBoxesFieldView = (ConstraintLayout) rootView;

      // Lookups run in the order tip image, container, label, error message; only the first one
      // missing in this order appears in the exception.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_tipImage;
      ImageView ivTipImage = ViewBindings.findChildViewById(rootView, id);
      if (ivTipImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ll_checkBoxesContainer;
      LinearLayout llCheckBoxesContainer = ViewBindings.findChildViewById(rootView, id);
      if (llCheckBoxesContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_checkBoxesLabel;
      TextView tvCheckBoxesLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckBoxesLabel == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_textFieldErrorMessage;
      TextView tvTextFieldErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvTextFieldErrorMessage == null) {
        break missingId;
      }

      return new CheckBoxFieldBinding((ConstraintLayout) rootView, clCheckBoxesFieldView,
          ivTipImage, llCheckBoxesContainer, tvCheckBoxesLabel, tvTextFieldErrorMessage);
    }
    // id still holds the value set just before the failed lookup, so the resource name matches the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

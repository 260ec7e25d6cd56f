/*
 * Holds typed references into the multi_level_select_fields_layout tree: its root container and
 * three required children. These are a tip image, a LinearLayout for the level fields, and a
 * label. inflate builds the tree and passes its root to bind. bind alone resolves the children in
 * a fixed order and constructs the holder only if all three exist. The fields are final, so a
 * holder stays tied to the tree it was bound to.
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

public final class MultiLevelSelectFieldsLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMultiLevelSelectFieldMainView;

  @NonNull
  public final ImageView ivTipImage;

  @NonNull
  public final LinearLayout llMultiLevelFields;

  @NonNull
  public final TextView tvSingleSelectLabel;

  private MultiLevelSelectFieldsLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMultiLevelSelectFieldMainView, @NonNull ImageView ivTipImage,
      @NonNull LinearLayout llMultiLevelFields, @NonNull TextView tvSingleSelectLabel) {
    this.rootView = rootView;
    this.clMultiLevelSelectFieldMainView = clMultiLevelSelectFieldMainView;
    this.ivTipImage = ivTipImage;
    this.llMultiLevelFields = llMultiLevelFields;
    this.tvSingleSelectLabel = tvSingleSelectLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiLevelSelectFieldsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form passes no parent, so the inflater has no parent from which to build
    // layout params for the layout root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiLevelSelectFieldsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.multi_level_select_fields_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiLevelSelectFieldsLayoutBinding bind(@NonNull View rootView) {
    // The root doubles as clMultiLevelSelectFieldMainView. The cast runs before the lookups, so a
    // root of the wrong type fails with a ClassCastException rather than the missing-view error.
    ConstraintLayout clMultiLevelSelectFieldMainView = (ConstraintLayout) rootView;

    int id;
    // id is overwritten before each lookup, so when a lookup returns null and breaks out, id still
    // holds that child's id. If the tip image and fields container are found but the label is not,
    // the message ends in id/tv_singleSelectLabel.
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_tipImage;
      ImageView ivTipImage = ViewBindings.findChildViewById(rootView, id);
      if (ivTipImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ll_multiLevelFields;
      LinearLayout llMultiLevelFields = ViewBindings.findChildViewById(rootView, id);
      if (llMultiLevelFields == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_singleSelectLabel;
      TextView tvSingleSelectLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSingleSelectLabel == null) {
        break missingId;
      }

      return new MultiLevelSelectFieldsLayoutBinding((ConstraintLayout) rootView,
          clMultiLevelSelectFieldMainView, ivTipImage, llMultiLevelFields, tvSingleSelectLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the read_only_select_field layout so callers don't have
 * to look them up one by one. Callers get an instance from inflate, which inflates the layout and
 * passes the result to bind, or from bind directly on a view they already have. bind looks up each
 * child by id in a fixed order and stops at the first one it cannot find, throwing with that id's
 * resource name, so it never returns a partly filled binding. The root view is exposed both
 * through getRoot and as clReadOnlyFieldView.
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

public final class ReadOnlySelectFieldBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; bind also stores this same object in
   * clReadOnlyFieldView, so both fields refer to one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clReadOnlyFieldView;

  @NonNull
  public final ConstraintLayout clReadOnlyRightContainer;

  @NonNull
  public final ConstraintLayout clReadOnlyValueContainer;

  @NonNull
  public final ImageView ivReadOnlyAvatar;

  @NonNull
  public final ImageView ivReadOnlyRightImage;

  @NonNull
  public final ImageView ivReadOnlyTipImage;

  @NonNull
  public final ProgressBar pbReadOnlySingleSelectField;

  @NonNull
  public final View readOnlyView;

  @NonNull
  public final TextView tvReadOnlyLabel;

  @NonNull
  public final TextView tvReadOnlyLabelValue;

  /**
   * Private so that every instance comes through bind, which has already checked that no lookup
   * returned null.
   */
  private ReadOnlySelectFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clReadOnlyFieldView,
      @NonNull ConstraintLayout clReadOnlyRightContainer,
      @NonNull ConstraintLayout clReadOnlyValueContainer, @NonNull ImageView ivReadOnlyAvatar,
      @NonNull ImageView ivReadOnlyRightImage, @NonNull ImageView ivReadOnlyTipImage,
      @NonNull ProgressBar pbReadOnlySingleSelectField, @NonNull View readOnlyView,
      @NonNull TextView tvReadOnlyLabel, @NonNull TextView tvReadOnlyLabelValue) {
    this.rootView = rootView;
    this.clReadOnlyFieldView = clReadOnlyFieldView;
    this.clReadOnlyRightContainer = clReadOnlyRightContainer;
    this.clReadOnlyValueContainer = clReadOnlyValueContainer;
    this.ivReadOnlyAvatar = ivReadOnlyAvatar;
    this.ivReadOnlyRightImage = ivReadOnlyRightImage;
    this.ivReadOnlyTipImage = ivReadOnlyTipImage;
    this.pbReadOnlySingleSelectField = pbReadOnlySingleSelectField;
    this.readOnlyView = readOnlyView;
    this.tvReadOnlyLabel = tvReadOnlyLabel;
    this.tvReadOnlyLabelValue = tvReadOnlyLabelValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadOnlySelectFieldBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's own layout attributes are not turned into layout
    // params until the view is added to some container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadOnlySelectFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // always done separately below, so bind runs on the inflated root itself and never on the
    // parent.
    View root = inflater.inflate(R.layout.read_only_select_field, parent, false);
    // When attachToParent is true the caller must supply a parent, because it is dereferenced
    // here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadOnlySelectFieldBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. After a break it is the id that was not found, which
    // the message below reports.
    int id;
    missingId: {
      // The root itself fills this field, with no lookup. A root that is not a ConstraintLayout
      // fails here with a ClassCastException rather than the missing-view error.
      ConstraintLayout clReadOnlyFieldView = (ConstraintLayout) rootView;

      // Lookups run in the order the constructor takes its arguments. For example, if the avatar
      // image is absent, the two container lookups succeed, id is left at the avatar's id, and the
      // break skips every later lookup.
      id = R.id.cl_readOnlyRightContainer;
      ConstraintLayout clReadOnlyRightContainer = ViewBindings.findChildViewById(rootView, id);
      if (clReadOnlyRightContainer == null) {
        break missingId;
      }

      // Some ids in this method come from the fully qualified R class and others from the imported
      // one; each lookup uses whichever is written.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_readOnlyValueContainer;
      ConstraintLayout clReadOnlyValueContainer = ViewBindings.findChildViewById(rootView, id);
      if (clReadOnlyValueContainer == null) {
        break missingId;
      }

      id = R.id.iv_readOnlyAvatar;
      ImageView ivReadOnlyAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivReadOnlyAvatar == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_readOnlyRightImage;
      ImageView ivReadOnlyRightImage = ViewBindings.findChildViewById(rootView, id);
      if (ivReadOnlyRightImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_readOnlyTipImage;
      ImageView ivReadOnlyTipImage = ViewBindings.findChildViewById(rootView, id);
      if (ivReadOnlyTipImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_readOnlySingleSelectField;
      ProgressBar pbReadOnlySingleSelectField = ViewBindings.findChildViewById(rootView, id);
      if (pbReadOnlySingleSelectField == null) {
        break missingId;
      }

      id = R.id.readOnlyView;
      View readOnlyView = ViewBindings.findChildViewById(rootView, id);
      if (readOnlyView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_readOnlyLabel;
      TextView tvReadOnlyLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvReadOnlyLabel == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_readOnlyLabelValue;
      TextView tvReadOnlyLabelValue = ViewBindings.findChildViewById(rootView, id);
      if (tvReadOnlyLabelValue == null) {
        break missingId;
      }

      return new ReadOnlySelectFieldBinding((ConstraintLayout) rootView, clReadOnlyFieldView,
          clReadOnlyRightContainer, clReadOnlyValueContainer, ivReadOnlyAvatar,
          ivReadOnlyRightImage, ivReadOnlyTipImage, pbReadOnlySingleSelectField, readOnlyView,
          tvReadOnlyLabel, tvReadOnlyLabelValue);
    }
    // getResourceName gives the full package:type/entry name of the id, so the message names the
    // exact view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Turns the SLA layout into one object of typed view references: two card containers, a type image
 * and three texts for title, subtitle and time. inflate creates the tree and calls bind. bind
 * looks up each child in a fixed order and either returns a full binding or throws an error naming
 * the first missing id. The root is a ConstraintLayout available through getRoot.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class SlaLayoutBinding implements ViewBinding {
  /**
   * Kept private; getRoot returns it as required by ViewBinding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvSlaTimeContainer;

  @NonNull
  public final CardView cvSlaTypeContainer;

  @NonNull
  public final ImageView ivSlaType;

  @NonNull
  public final TextView tvSlaSubTitle;

  @NonNull
  public final TextView tvSlaTime;

  @NonNull
  public final TextView tvSlaTitle;

  /**
   * Private; bind is the only shown caller, and it supplies every view non-null.
   */
  private SlaLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvSlaTimeContainer, @NonNull CardView cvSlaTypeContainer,
      @NonNull ImageView ivSlaType, @NonNull TextView tvSlaSubTitle, @NonNull TextView tvSlaTime,
      @NonNull TextView tvSlaTitle) {
    this.rootView = rootView;
    this.cvSlaTimeContainer = cvSlaTimeContainer;
    this.cvSlaTypeContainer = cvSlaTypeContainer;
    this.ivSlaType = ivSlaType;
    this.tvSlaSubTitle = tvSlaSubTitle;
    this.tvSlaTime = tvSlaTime;
    this.tvSlaTitle = tvSlaTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters here. attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.sla_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlaLayoutBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      // The order of the checks decides which id the error reports when several views are missing.
      id = R.id.cv_slaTimeContainer;
      CardView cvSlaTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (cvSlaTimeContainer == null) {
        break missingId;
      }

      id = R.id.cv_slaTypeContainer;
      CardView cvSlaTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (cvSlaTypeContainer == null) {
        break missingId;
      }

      id = R.id.iv_slaType;
      ImageView ivSlaType = ViewBindings.findChildViewById(rootView, id);
      if (ivSlaType == null) {
        break missingId;
      }

      id = R.id.tv_slaSubTitle;
      TextView tvSlaSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSlaSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_slaTime;
      TextView tvSlaTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSlaTime == null) {
        break missingId;
      }

      id = R.id.tv_slaTitle;
      TextView tvSlaTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSlaTitle == null) {
        break missingId;
      }

      // The root cast runs only after every child is found. A root that is not a ConstraintLayout
      // throws a ClassCastException here.
      return new SlaLayoutBinding((ConstraintLayout) rootView, cvSlaTimeContainer,
          cvSlaTypeContainer, ivSlaType, tvSlaSubTitle, tvSlaTime, tvSlaTitle);
    }
    // id keeps the value of the failed lookup. If only tv_slaTime and tv_slaTitle are absent,
    // tv_slaTime is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

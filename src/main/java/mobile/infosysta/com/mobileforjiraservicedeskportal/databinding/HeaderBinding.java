/*
 * Holds typed references to the views of the header layout, so callers reach them as fields
 * instead of looking them up by id. A binding is built in one of two ways: inflate creates the
 * layout from R.layout.header and hands its root to bind, or bind is called on a view that already
 * exists, such as a header included inside another layout. bind looks up each required child by id
 * and throws as soon as one is absent, so a constructed binding has every field set. Other
 * bindings in this package call HeaderBinding.bind on their included header view.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.balysv.materialripple.MaterialRippleLayout;
import com.oshi.libsearchtoolbar.SearchAnimationToolbar;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class HeaderBinding implements ViewBinding {
  /**
   * The layout's root, which getRoot returns; it is the same object as headerMainView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bAction;

  /**
   * Not looked up by id: bind assigns the root view itself to this field.
   */
  @NonNull
  public final ConstraintLayout headerMainView;

  @NonNull
  public final ImageView ivAction;

  @NonNull
  public final ImageView ivAction2;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final MaterialRippleLayout mpImageActionRipple;

  @NonNull
  public final MaterialRippleLayout mpImageActionRipple2;

  @NonNull
  public final MaterialRippleLayout mpImageRipple;

  @NonNull
  public final MaterialRippleLayout mpRightText;

  @NonNull
  public final SearchAnimationToolbar satSearchField;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, which has already checked that each argument was
   * found.
   */
  private HeaderBinding(@NonNull ConstraintLayout rootView, @NonNull Button bAction,
      @NonNull ConstraintLayout headerMainView, @NonNull ImageView ivAction,
      @NonNull ImageView ivAction2, @NonNull ImageView ivBack,
      @NonNull MaterialRippleLayout mpImageActionRipple,
      @NonNull MaterialRippleLayout mpImageActionRipple2,
      @NonNull MaterialRippleLayout mpImageRipple, @NonNull MaterialRippleLayout mpRightText,
      @NonNull SearchAnimationToolbar satSearchField, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bAction = bAction;
    this.headerMainView = headerMainView;
    this.ivAction = ivAction;
    this.ivAction2 = ivAction2;
    this.ivBack = ivBack;
    this.mpImageActionRipple = mpImageActionRipple;
    this.mpImageActionRipple2 = mpImageActionRipple2;
    this.mpImageRipple = mpImageRipple;
    this.mpRightText = mpRightText;
    this.satSearchField = satSearchField;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach false even when attaching is wanted: with true, LayoutInflater returns
    // the parent rather than the header's own root, and bind needs the header root. Passing parent
    // still lets its layout params be applied.
    View root = inflater.inflate(R.layout.header, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before checking it; on the first null, break leaves this
    // block with id still naming the missing view, and the code after the block reports it. For
    // example, if b_action is found but iv_action is not, the exception names iv_action and the
    // later lookups are skipped.
    missingId: {
      id = R.id.b_action;
      Button bAction = ViewBindings.findChildViewById(rootView, id);
      if (bAction == null) {
        break missingId;
      }

      // Fails with ClassCastException if the given view is not a ConstraintLayout, so the header
      // root must be one.
      ConstraintLayout headerMainView = (ConstraintLayout) rootView;

      id = R.id.iv_action;
      ImageView ivAction = ViewBindings.findChildViewById(rootView, id);
      if (ivAction == null) {
        break missingId;
      }

      id = R.id.iv_action2;
      ImageView ivAction2 = ViewBindings.findChildViewById(rootView, id);
      if (ivAction2 == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.mp_imageActionRipple;
      MaterialRippleLayout mpImageActionRipple = ViewBindings.findChildViewById(rootView, id);
      if (mpImageActionRipple == null) {
        break missingId;
      }

      id = R.id.mp_imageActionRipple2;
      MaterialRippleLayout mpImageActionRipple2 = ViewBindings.findChildViewById(rootView, id);
      if (mpImageActionRipple2 == null) {
        break missingId;
      }

      id = R.id.mp_imageRipple;
      MaterialRippleLayout mpImageRipple = ViewBindings.findChildViewById(rootView, id);
      if (mpImageRipple == null) {
        break missingId;
      }

      id = R.id.mp_rightText;
      MaterialRippleLayout mpRightText = ViewBindings.findChildViewById(rootView, id);
      if (mpRightText == null) {
        break missingId;
      }

      id = R.id.sat_searchField;
      SearchAnimationToolbar satSearchField = ViewBindings.findChildViewById(rootView, id);
      if (satSearchField == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new HeaderBinding((ConstraintLayout) rootView, bAction, headerMainView, ivAction,
          ivAction2, ivBack, mpImageActionRipple, mpImageActionRipple2, mpImageRipple, mpRightText,
          satSearchField, tvTitle);
    }
    // Reached only through a break; turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

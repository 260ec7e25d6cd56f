/*
 * Wraps the comment-row layout, made of an avatar image, a user name, the comment text and a
 * separator view, in one object whose fields point at those views. The inflate overloads build the
 * tree from the layout resource and hand it to bind, which can also take a tree inflated
 * elsewhere. bind finds the four children in a fixed order and fails at the first one that is
 * absent, so an instance exists only when all four are present.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class DetailsCommentLayoutBinding implements ViewBinding {
  /**
   * Root returned by getRoot; the public fields below are descendants of it, found by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundedImageView ivUserAvatar;

  @NonNull
  public final TextView tvCommentText;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final View vSeparator;

  private DetailsCommentLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedImageView ivUserAvatar, @NonNull TextView tvCommentText,
      @NonNull TextView tvUserName, @NonNull View vSeparator) {
    this.rootView = rootView;
    this.ivUserAvatar = ivUserAvatar;
    this.tvCommentText = tvCommentText;
    this.tvUserName = tvUserName;
    this.vSeparator = vSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsCommentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that passes no parent, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsCommentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only for layout params during inflation; attaching is done
    // separately so that the inflated root, not the parent, is what gets bound.
    View root = inflater.inflate(R.layout.details_comment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsCommentLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so the error can name its id.
    @SuppressWarnings("unused")
    int id;
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_userAvatar;
      RoundedImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_commentText;
      TextView tvCommentText = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentText == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_userName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.v_separator;
      View vSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vSeparator == null) {
        break missingId;
      }

      // All four children were found by this point; the root must still be a ConstraintLayout for
      // the cast to succeed.
      return new DetailsCommentLayoutBinding((ConstraintLayout) rootView, ivUserAvatar,
          tvCommentText, tvUserName, vSeparator);
    }
    // id names the lookup that failed; for example, a missing tv_userName makes the message end in
    // that resource's full name, and the separator is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

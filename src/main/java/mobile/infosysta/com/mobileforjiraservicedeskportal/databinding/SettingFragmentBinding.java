/*
 * Holds the settings screen's views: a profile area with avatar, user name and email, and a grid
 * RecyclerView. bind resolves five children by id in order, stopping at the first absent one and
 * throwing with its resource name. inflate only creates the layout and delegates to bind. All
 * fields are final and set once by the private constructor, so instances come only from bind.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class SettingFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A separate child of the root, found by id, not the root itself.
   */
  @NonNull
  public final ConstraintLayout clProfileMainView;

  @NonNull
  public final RoundedImageView ivUserAvatar;

  @NonNull
  public final RecyclerView rvGridView;

  @NonNull
  public final TextView tvUserEmail;

  @NonNull
  public final TextView tvUserName;

  private SettingFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clProfileMainView, @NonNull RoundedImageView ivUserAvatar,
      @NonNull RecyclerView rvGridView, @NonNull TextView tvUserEmail,
      @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.clProfileMainView = clProfileMainView;
    this.ivUserAvatar = ivUserAvatar;
    this.rvGridView = rvGridView;
    this.tvUserEmail = tvUserEmail;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; the caller decides where the returned root is added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens below, and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.setting_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingFragmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its resource id.
    int id;
    missingId: {
      // This id is read from this package's own R class, while the four lookups after it read ids
      // from com.infosysta.mobile.mfjsdp.autohall.R.
      id = R.id.cl_profileMainView;
      ConstraintLayout clProfileMainView = ViewBindings.findChildViewById(rootView, id);
      if (clProfileMainView == null) {
        break missingId;
      }

      // Typed as RoundedImageView, so a view of another class under this id throws
      // ClassCastException rather than taking the missing-view path.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_userAvatar;
      RoundedImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.rv_gridView;
      // The RecyclerView is only located here. This class sets no adapter or layout manager on it.
      RecyclerView rvGridView = ViewBindings.findChildViewById(rootView, id);
      if (rvGridView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_userEmail;
      TextView tvUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvUserEmail == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_userName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null; the root cast to ConstraintLayout
      // comes last.
      return new SettingFragmentBinding((ConstraintLayout) rootView, clProfileMainView, ivUserAvatar,
          rvGridView, tvUserEmail, tvUserName);
    }
    // Builds the message from the id of the lookup that failed. For example, a missing email view
    // yields a name ending in id/tv_userEmail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the announcement display layout: an included header plus two TextViews under a
 * ConstraintLayout root. Both inflate overloads create the view tree and pass its root to bind.
 * bind checks the three children in a fixed order, wraps the header in its own binding type, and
 * builds the holder through the private constructor. It throws, naming the first child it cannot
 * find.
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

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class FragmentShowAnnoucementsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final TextView tvAnnouncementTestMessage;

  @NonNull
  public final TextView tvAnnouncementTitle;

  /**
   * Private, so instances come only from bind after all three children are found.
   */
  private FragmentShowAnnoucementsBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderBinding header, @NonNull TextView tvAnnouncementTestMessage,
      @NonNull TextView tvAnnouncementTitle) {
    this.rootView = rootView;
    this.header = header;
    this.tvAnnouncementTestMessage = tvAnnouncementTestMessage;
    this.tvAnnouncementTitle = tvAnnouncementTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShowAnnoucementsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShowAnnoucementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not the parent, is passed on to bind.
    View root = inflater.inflate(R.layout.fragment_show_annoucements, parent, false);
    // attachToParent true requires a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShowAnnoucementsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The header comes first in the order, so if it is absent neither TextView is looked up.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header's inner views are bound here; an exception from that bind skips the missingId
      // path.
      HeaderBinding binding_header = HeaderBinding.bind(header);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_announcementTestMessage;
      TextView tvAnnouncementTestMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnouncementTestMessage == null) {
        break missingId;
      }

      // Reached only after the header and the message view were both found.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_announcementTitle;
      TextView tvAnnouncementTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnouncementTitle == null) {
        break missingId;
      }

      // The root is cast only after all three checks pass, and the cast fails if the top element
      // is not a ConstraintLayout.
      return new FragmentShowAnnoucementsBinding((ConstraintLayout) rootView, binding_header,
          tvAnnouncementTestMessage, tvAnnouncementTitle);
    }
    // For example, if only tv_announcementTitle is absent, id still holds its id here and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

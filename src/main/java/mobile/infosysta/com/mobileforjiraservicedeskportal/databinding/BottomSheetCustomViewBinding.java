/*
 * Binds five text views and one child linear layout of a bottom sheet layout to typed final
 * fields. inflate inflates the layout and passes its root to bind, and bind looks up each child by
 * id, returning a complete binding or throwing on the first one absent. llBottomSheetMainView is
 * the root LinearLayout itself rather than a looked-up child.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class BottomSheetCustomViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addComment;

  @NonNull
  public final TextView copyKey;

  @NonNull
  public final LinearLayout llBottomSheetMainView;

  @NonNull
  public final TextView notify;

  @NonNull
  public final TextView share;

  @NonNull
  public final TextView shareTicketLink;

  @NonNull
  public final LinearLayout transitionContainer;

  private BottomSheetCustomViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addComment, @NonNull TextView copyKey,
      @NonNull LinearLayout llBottomSheetMainView, @NonNull TextView notify,
      @NonNull TextView share, @NonNull TextView shareTicketLink,
      @NonNull LinearLayout transitionContainer) {
    this.rootView = rootView;
    this.addComment = addComment;
    this.copyKey = copyKey;
    this.llBottomSheetMainView = llBottomSheetMainView;
    this.notify = notify;
    this.share = share;
    this.shareTicketLink = shareTicketLink;
    this.transitionContainer = transitionContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetCustomViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps inflate returning the new root instead of parent, so bind always
    // receives the layout's own root.
    View root = inflater.inflate(R.layout.bottom_sheet_custom_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetCustomViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // addComment's id comes from a different R class than the other ids in this method, and the
      // view is found only if that value matches the id in the inflated layout.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.addComment;
      TextView addComment = ViewBindings.findChildViewById(rootView, id);
      if (addComment == null) {
        break missingId;
      }

      id = R.id.copyKey;
      TextView copyKey = ViewBindings.findChildViewById(rootView, id);
      if (copyKey == null) {
        break missingId;
      }

      // The cast comes after the addComment and copyKey lookups, so a missing one of those is
      // reported before a root of the wrong type fails with ClassCastException.
      LinearLayout llBottomSheetMainView = (LinearLayout) rootView;

      id = R.id.notify;
      TextView notify = ViewBindings.findChildViewById(rootView, id);
      if (notify == null) {
        break missingId;
      }

      id = R.id.share;
      TextView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.shareTicketLink;
      TextView shareTicketLink = ViewBindings.findChildViewById(rootView, id);
      if (shareTicketLink == null) {
        break missingId;
      }

      id = R.id.transitionContainer;
      // transitionContainer must be a descendant of the root, because findChildViewById never
      // matches the root itself, even if the root carries this id.
      LinearLayout transitionContainer = ViewBindings.findChildViewById(rootView, id);
      if (transitionContainer == null) {
        break missingId;
      }

      return new BottomSheetCustomViewBinding((LinearLayout) rootView, addComment, copyKey,
          llBottomSheetMainView, notify, share, shareTicketLink, transitionContainer);
    }
    // id is the last value assigned before the break, which is the first absent view; with notify
    // missing, the message names notify's id and the later views are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

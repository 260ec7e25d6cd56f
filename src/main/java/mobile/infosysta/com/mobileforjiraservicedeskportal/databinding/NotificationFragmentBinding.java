/*
 * Binds the notifications screen: a root of any View type holding an optional details fragment
 * container, an included header, an included recycler list layout and a loading indicator. inflate
 * builds the tree from notification_fragment and passes it to bind. bind resolves the optional
 * container first, then three required children in order. The two included layouts are wrapped in
 * their own bindings via HeaderBinding.bind and RecyclerViewLayoutBinding.bind. A missing required
 * view stops binding with an exception naming its ID.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wang.avi.AVLoadingIndicatorView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class NotificationFragmentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * The only nullable field: it stays null when the inflated layout has no such container, so
   * callers must check it before use.
   */
  @Nullable
  public final FragmentContainerView fcvDetailsNotificationsFragment;

  /**
   * Nested binding for the included header; its views are reached through this object, not through
   * fields of this class.
   */
  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final RecyclerViewLayoutBinding notificationRecyclerViewLayout;

  @NonNull
  public final AVLoadingIndicatorView pbNotificationsIndicator;

  private NotificationFragmentBinding(@NonNull View rootView,
      @Nullable FragmentContainerView fcvDetailsNotificationsFragment,
      @NonNull HeaderBinding header,
      @NonNull RecyclerViewLayoutBinding notificationRecyclerViewLayout,
      @NonNull AVLoadingIndicatorView pbNotificationsIndicator) {
    this.rootView = rootView;
    this.fcvDetailsNotificationsFragment = fcvDetailsNotificationsFragment;
    this.header = header;
    this.notificationRecyclerViewLayout = notificationRecyclerViewLayout;
    this.pbNotificationsIndicator = pbNotificationsIndicator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params during inflation; attachToParent true with a null
    // parent throws on addView.
    View root = inflater.inflate(R.layout.notification_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Optional view; may be null.
      FragmentContainerView fcvDetailsNotificationsFragment = ViewBindings.findChildViewById(rootView,
          R.id.fcv_detailsNotificationsFragment);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The nested bind runs right after its container is found. Any failure inside
      // HeaderBinding.bind is raised from there, before the later IDs are checked.
      HeaderBinding headerBinding = HeaderBinding.bind(header);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.notificationRecyclerViewLayout;
      View notificationRecyclerViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationRecyclerViewLayout == null) {
        break missingId;
      }
      // Wraps the included list layout in its own binding, in the same way as the header above.
      RecyclerViewLayoutBinding notificationRecyclerViewLayoutBinding = RecyclerViewLayoutBinding.bind(notificationRecyclerViewLayout);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_notificationsIndicator;
      AVLoadingIndicatorView pbNotificationsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbNotificationsIndicator == null) {
        break missingId;
      }

      // rootView is passed without a cast, so this is the only path that cannot fail on the root's
      // type.
      return new NotificationFragmentBinding(rootView, fcvDetailsNotificationsFragment,
          headerBinding, notificationRecyclerViewLayoutBinding, pbNotificationsIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

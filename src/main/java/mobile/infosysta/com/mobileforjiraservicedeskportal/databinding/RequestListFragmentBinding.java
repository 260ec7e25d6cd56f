/*
 * Wraps the request list screen's inflated layout and gives typed access to its header, loading
 * indicator and recycler view section. Both inflate overloads end in bind. bind resolves each
 * child by resource id in a fixed order and stops at the first one that is missing. The header and
 * recycler section are passed to their own binding classes' bind methods in the same pass. The
 * root also serves as the main view, so the layout's top element must be a ConstraintLayout.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wang.avi.AVLoadingIndicatorView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class RequestListFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up by id: bind stores the root itself here, so this is the same object getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout clRequestListMainView;

  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final AVLoadingIndicatorView pbRequestListIndicator;

  @NonNull
  public final RecyclerViewLayoutBinding requestListRecyclerViewLayout;

  private RequestListFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRequestListMainView, @NonNull HeaderBinding header,
      @NonNull AVLoadingIndicatorView pbRequestListIndicator,
      @NonNull RecyclerViewLayoutBinding requestListRecyclerViewLayout) {
    this.rootView = rootView;
    this.clRequestListMainView = clRequestListMainView;
    this.header = header;
    this.pbRequestListIndicator = pbRequestListIndicator;
    this.requestListRecyclerViewLayout = requestListRecyclerViewLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching is
    // done separately below, so attachToParent set to true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.request_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestListFragmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its resource id.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of another type throws ClassCastException
      // instead of the missing-view exception.
      ConstraintLayout clRequestListMainView = (ConstraintLayout) rootView;

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Any exception thrown by HeaderBinding.bind propagates out of this call unchanged, before
      // the indicator is looked up.
      HeaderBinding headerBinding = HeaderBinding.bind(header);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_requestListIndicator;
      AVLoadingIndicatorView pbRequestListIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbRequestListIndicator == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.requestListRecyclerViewLayout;
      View requestListRecyclerViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (requestListRecyclerViewLayout == null) {
        break missingId;
      }
      RecyclerViewLayoutBinding requestListRecyclerViewLayoutBinding = RecyclerViewLayoutBinding.bind(requestListRecyclerViewLayout);

      return new RequestListFragmentBinding((ConstraintLayout) rootView, clRequestListMainView,
          headerBinding, pbRequestListIndicator, requestListRecyclerViewLayoutBinding);
    }
    // id still holds the last id assigned, which is the view that was not found. For example, if
    // only the recycler section is absent, getResourceName returns a
    // package:id/requestListRecyclerViewLayout name and the message ends with it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

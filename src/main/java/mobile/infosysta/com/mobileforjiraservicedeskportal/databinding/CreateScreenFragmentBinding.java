/*
 * Binds the create screen layout: a scroll view, a swipe refresh layout, a progress bar, a text
 * input layout, a help text and a main container, plus an included header exposed as a nested
 * binding. The root RelativeLayout is also stored as clCreateView. inflate creates the layout and
 * passes its root to bind. bind looks up the children in a fixed order, binds the header as soon
 * as it is found, and throws an exception naming the first ID it cannot find.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class CreateScreenFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as a LinearLayout. A view under this ID of another type would fail with
   * ClassCastException at the assignment in bind, not with the missing-view exception.
   */
  @NonNull
  public final LinearLayout clCreateScreenMainView;

  /**
   * Same object as the root; filled by a cast, not a lookup.
   */
  @NonNull
  public final RelativeLayout clCreateView;

  @NonNull
  public final HeaderBinding header;

  /**
   * A plain ProgressBar here, whereas the comment layout binds the same ID as an
   * AVLoadingIndicatorView.
   */
  @NonNull
  public final ProgressBar pbIndicator;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SwipeRefreshLayout srlSwipeRefreshLayout;

  @NonNull
  public final TextInputLayout textInputLayout2;

  @NonNull
  public final TextView tvCreateScreenHelpAndInstructions;

  private CreateScreenFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout clCreateScreenMainView, @NonNull RelativeLayout clCreateView,
      @NonNull HeaderBinding header, @NonNull ProgressBar pbIndicator,
      @NonNull ScrollView scrollView, @NonNull SwipeRefreshLayout srlSwipeRefreshLayout,
      @NonNull TextInputLayout textInputLayout2, @NonNull TextView tvCreateScreenHelpAndInstructions) {
    this.rootView = rootView;
    this.clCreateScreenMainView = clCreateScreenMainView;
    this.clCreateView = clCreateView;
    this.header = header;
    this.pbIndicator = pbIndicator;
    this.scrollView = scrollView;
    this.srlSwipeRefreshLayout = srlSwipeRefreshLayout;
    this.textInputLayout2 = textInputLayout2;
    this.tvCreateScreenHelpAndInstructions = tvCreateScreenHelpAndInstructions;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateScreenFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the caller attaches getRoot() where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateScreenFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.create_screen_fragment, parent, false);
    // parent must be non-null when true, since addView is called on it before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateScreenFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_createScreenMainView;
      LinearLayout clCreateScreenMainView = ViewBindings.findChildViewById(rootView, id);
      if (clCreateScreenMainView == null) {
        break missingId;
      }

      // The root is cast after the first lookup, so a wrong root type is detected only when
      // cl_createScreenMainView has been found.
      RelativeLayout clCreateView = (RelativeLayout) rootView;

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header is bound right away, before the progress bar and later IDs are looked up.
      HeaderBinding binding_header = HeaderBinding.bind(header);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator;
      ProgressBar pbIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbIndicator == null) {
        break missingId;
      }

      // scrollView and textInputLayout2 use this module's R; the remaining IDs come from the other
      // R class.
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.srl_swipeRefreshLayout;
      SwipeRefreshLayout srlSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (srlSwipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.textInputLayout2;
      TextInputLayout textInputLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout2 == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_createScreenHelpAndInstructions;
      TextView tvCreateScreenHelpAndInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateScreenHelpAndInstructions == null) {
        break missingId;
      }

      // Every reference is non-null at this point, which satisfies the constructor's @NonNull
      // parameters.
      return new CreateScreenFragmentBinding((RelativeLayout) rootView, clCreateScreenMainView,
          clCreateView, binding_header, pbIndicator, scrollView, srlSwipeRefreshLayout,
          textInputLayout2, tvCreateScreenHelpAndInstructions);
    }
    // The message names only the first missing ID in lookup order; views after it are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

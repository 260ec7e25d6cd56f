/*
 * Holds direct, typed references to the views of the basic web view layout, so callers do not have
 * to look them up by id. Either inflate method builds the view tree from that layout and passes
 * its root to bind. bind finds the header, the loading indicator and the web view beneath the
 * root, in that order, and throws as soon as one of them is missing. getRoot returns the
 * ConstraintLayout root, which the caller can use as the content view.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wang.avi.AVLoadingIndicatorView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class ActivityBasicWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final AVLoadingIndicatorView pbIndicator;

  @NonNull
  public final WebView wvWebView;

  /**
   * Only bind calls this, and only after all three lookups succeeded, so no argument is null.
   */
  private ActivityBasicWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderBinding header, @NonNull AVLoadingIndicatorView pbIndicator,
      @NonNull WebView wvWebView) {
    this.rootView = rootView;
    this.header = header;
    this.pbIndicator = pbIndicator;
    this.wvWebView = wvWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBasicWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBasicWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters from the parent without
    // attaching the view. Attaching happens below, and only on request. If attachToParent is true,
    // parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_basic_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBasicWebViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each lookup searches beneath rootView. The header result is wrapped with
      // HeaderBinding.bind before the next view is looked up.
      View header = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.header);
      if (header == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.header;
        break missingId;
      }
      HeaderBinding headerBinding = HeaderBinding.bind(header);

      AVLoadingIndicatorView pbIndicator = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator);
      if (pbIndicator == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator;
        break missingId;
      }

      WebView wvWebView = ViewBindings.findChildViewById(rootView, com.infosysta.mobile.mfjsdp.autohall.R.id.wv_webView);
      if (wvWebView == null) {
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.wv_webView;
        break missingId;
      }

      return new ActivityBasicWebViewBinding((ConstraintLayout) rootView, headerBinding, pbIndicator,
          wvWebView);
    }
    // Reached only through a break, so id holds the first id that was not found. For example, if
    // the header exists but the indicator does not, id is the indicator id, and its resource name
    // goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the web view fragment layout so callers reach its header, loading indicator and web view
 * as typed fields. Either inflate the layout or pass an already inflated root to bind, which looks
 * up the three child views and builds the holder, throwing if any one is absent.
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

/**
 * Its fields are fixed at construction, and instances come only through bind.
 */
public final class WebViewFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final AVLoadingIndicatorView pbIndicator;

  @NonNull
  public final WebView wvWebView;

  private WebViewFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull HeaderBinding header,
      @NonNull AVLoadingIndicatorView pbIndicator, @NonNull WebView wvWebView) {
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
  public static WebViewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; attaching is done by hand below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.web_view_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so leaving this block leaves id naming the first
    // view not found, whether by a break or by a missing header.
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header != null) {
        HeaderBinding binding_header = HeaderBinding.bind(header);
        id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator;
        AVLoadingIndicatorView pbIndicator = ViewBindings.findChildViewById(rootView, id);
        if (pbIndicator == null) {
          break missingId;
        }

        id = com.infosysta.mobile.mfjsdp.autohall.R.id.wv_webView;
        WebView wvWebView = ViewBindings.findChildViewById(rootView, id);
        if (wvWebView == null) {
          break missingId;
        }

        // The root view must be a ConstraintLayout, or this cast throws.
        return new WebViewFragmentBinding((ConstraintLayout) rootView, binding_header, pbIndicator,
            wvWebView);
      }
    }
    // The failed id becomes its resource name, so a missing web view is reported by its wv_webView
    // entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the knowledge-base web view layout: a loading indicator and a WebView under a
 * ConstraintLayout root. inflate builds the layout and bind resolves both required children in
 * order. bind returns a holder with final fields, or throws naming the first missing view.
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

public final class FragmentKbArticlesWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView pbIndicator;

  @NonNull
  public final WebView wvKbWebView;

  /**
   * Private, so instances come only from bind after both lookups succeed.
   */
  private FragmentKbArticlesWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView pbIndicator, @NonNull WebView wvKbWebView) {
    this.rootView = rootView;
    this.pbIndicator = pbIndicator;
    this.wvKbWebView = wvKbWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKbArticlesWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKbArticlesWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not the parent, is handed to bind; a parent
    // given here only shapes the layout params.
    View root = inflater.inflate(R.layout.fragment_kb_articles_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKbArticlesWebViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The indicator is checked first, so if both views are absent the error names pb_indicator.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator;
      AVLoadingIndicatorView pbIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbIndicator == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.wv_kbWebView;
      WebView wvKbWebView = ViewBindings.findChildViewById(rootView, id);
      if (wvKbWebView == null) {
        break missingId;
      }

      // Throws a ClassCastException if the layout's top element is not a ConstraintLayout.
      return new FragmentKbArticlesWebViewBinding((ConstraintLayout) rootView, pbIndicator,
          wvKbWebView);
    }
    // Resolves the numeric id to its full resource name so the message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of one screen: an app bar, a loading indicator, a toolbar
 * and a web view, all under a ConstraintLayout root. Either inflate overload builds the view tree
 * from the layout resource and passes its root to bind. bind finds each child by id and stores it
 * in a final field. A returned binding therefore has all four views set; if any is absent, bind
 * throws instead and names the id that failed.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.wang.avi.AVLoadingIndicatorView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class ActivitySsologinWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout ablAppBarLayoutSSOLogin;

  @NonNull
  public final AVLoadingIndicatorView pbIndicator;

  @NonNull
  public final Toolbar tbSSOToolbar;

  @NonNull
  public final WebView wvSSOWebView;

  /**
   * Private, so instances come only from bind, which has already checked every view for null.
   */
  private ActivitySsologinWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout ablAppBarLayoutSSOLogin, @NonNull AVLoadingIndicatorView pbIndicator,
      @NonNull Toolbar tbSSOToolbar, @NonNull WebView wvSSOWebView) {
    this.rootView = rootView;
    this.ablAppBarLayoutSSOLogin = ablAppBarLayoutSSOLogin;
    this.pbIndicator = pbIndicator;
    this.tbSSOToolbar = tbSSOToolbar;
    this.wvSSOWebView = wvSSOWebView;
  }

  /**
   * Returns the same root view that bind received, cast to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySsologinWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySsologinWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so parent here only supplies layout params and the
    // attaching is done by hand below. When attachToParent is true, parent must be non-null or
    // addView fails.
    View root = inflater.inflate(R.layout.activity_ssologin_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySsologinWebViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The labelled block lets any failed lookup jump past the constructor call straight to the
    // throw, with id still holding the id that was not found.
    missingId: {
      id = R.id.abl_appBarLayoutSSOLogin;
      AppBarLayout ablAppBarLayoutSSOLogin = ViewBindings.findChildViewById(rootView, id);
      if (ablAppBarLayoutSSOLogin == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_indicator;
      AVLoadingIndicatorView pbIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbIndicator == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tb_SSOToolbar;
      Toolbar tbSSOToolbar = ViewBindings.findChildViewById(rootView, id);
      if (tbSSOToolbar == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.wv_SSOWebView;
      WebView wvSSOWebView = ViewBindings.findChildViewById(rootView, id);
      if (wvSSOWebView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new ActivitySsologinWebViewBinding((ConstraintLayout) rootView,
          ablAppBarLayoutSSOLogin, pbIndicator, tbSSOToolbar, wvSSOWebView);
    }
    // getResourceName turns the numeric id into its resource name. For example, if the toolbar is
    // missing, id still holds the toolbar's id when the block is left, so the message names the
    // toolbar and the web view is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

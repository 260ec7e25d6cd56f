/*
 * Binds a read-only string layout: a title text view plus a card that holds a second text view,
 * all under a ConstraintLayout root. The inflate overloads inflate the layout and pass the root to
 * bind. bind checks the three views in order and throws, naming the first id it cannot find;
 * otherwise it stores them in final fields.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

/**
 * Built only through bind, so the card and both text views are always non-null.
 */
public final class DetailsStringNfeedReadOnlyLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvReadOnlyViewContainer;

  @NonNull
  public final TextView tvNFeedStringTitle;

  @NonNull
  public final TextView tvReadOnlyView;

  private DetailsStringNfeedReadOnlyLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvReadOnlyViewContainer, @NonNull TextView tvNFeedStringTitle,
      @NonNull TextView tvReadOnlyView) {
    this.rootView = rootView;
    this.cvReadOnlyViewContainer = cvReadOnlyViewContainer;
    this.tvNFeedStringTitle = tvNFeedStringTitle;
    this.tvReadOnlyView = tvReadOnlyView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Gives the root no parent, so layout parameters from a container are not applied.
   */
  @NonNull
  public static DetailsStringNfeedReadOnlyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsStringNfeedReadOnlyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the inflater returns the layout's root and
    // it is added to parent below only when asked.
    View root = inflater.inflate(R.layout.details_string_nfeed_read_only_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is card, title, then read-only text; the first null ends the checks and is the
   * only id reported.
   */
  @NonNull
  public static DetailsStringNfeedReadOnlyLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This id is read from the app's R class, while the two text view ids below are read from
      // the other R class.
      id = R.id.cv_readOnlyViewContainer;
      CardView cvReadOnlyViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (cvReadOnlyViewContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_nFeedStringTitle;
      TextView tvNFeedStringTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNFeedStringTitle == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_readOnlyView;
      TextView tvReadOnlyView = ViewBindings.findChildViewById(rootView, id);
      if (tvReadOnlyView == null) {
        break missingId;
      }

      // The arguments follow the constructor's order; the two TextViews share a type, so swapping
      // them would compile but bind the wrong views.
      return new DetailsStringNfeedReadOnlyLayoutBinding((ConstraintLayout) rootView,
          cvReadOnlyViewContainer, tvNFeedStringTitle, tvReadOnlyView);
    }
    // Resolves the failing id through the bound view's resources, producing a name such as
    // pkg:id/tv_readOnlyView for the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

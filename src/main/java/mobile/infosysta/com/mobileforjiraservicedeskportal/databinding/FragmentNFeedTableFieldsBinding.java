/*
 * Binds the table-fields layout: an included header and a CustomRecyclerView under a FrameLayout
 * root. inflate builds the tree and bind finds both children in order, binds the header through
 * its own binding type, and returns a holder with final fields. A missing child ends in an
 * exception naming its resource.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import CustomComponent.CustomRecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class FragmentNFeedTableFieldsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final CustomRecyclerView nFeedTableRecyclerViewLayout;

  /**
   * Private, so instances come only from bind once both children are found.
   */
  private FragmentNFeedTableFieldsBinding(@NonNull FrameLayout rootView,
      @NonNull HeaderBinding header, @NonNull CustomRecyclerView nFeedTableRecyclerViewLayout) {
    this.rootView = rootView;
    this.header = header;
    this.nFeedTableRecyclerViewLayout = nFeedTableRecyclerViewLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNFeedTableFieldsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNFeedTableFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_n_feed_table_fields, parent, false);
    // attachToParent true requires a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNFeedTableFieldsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header's own children are bound here; an exception from that bind leaves directly,
      // without the missingId message.
      HeaderBinding binding_header = HeaderBinding.bind(header);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.nFeedTableRecyclerViewLayout;
      CustomRecyclerView nFeedTableRecyclerViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (nFeedTableRecyclerViewLayout == null) {
        break missingId;
      }

      // Unlike most sibling bindings, the root is cast to FrameLayout, and the cast fails for any
      // other root type.
      return new FragmentNFeedTableFieldsBinding((FrameLayout) rootView, binding_header,
          nFeedTableRecyclerViewLayout);
    }
    // If header is absent, the message names header, and the recycler view is not looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the request_fragment layout, so callers reach them
 * without repeated ID lookups. Callers get an instance from inflate, which inflates the layout and
 * hands its root to bind, or they call bind directly on a root view they already have. bind finds
 * each child by ID and wraps the header and recycler sub-layouts in their own binding objects. It
 * then passes everything to the private constructor, so every field is set once and never changes.
 * If a required view cannot be found, binding ends with a NullPointerException that names that
 * view's resource.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.balysv.materialripple.MaterialRippleLayout;
import com.wang.avi.AVLoadingIndicatorView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class RequestFragmentBinding implements ViewBinding {
  /**
   * The view passed to bind. getRoot returns it unchanged.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final CardView clOpenRequesterDialog;

  @NonNull
  public final CardView clOpenRequestsTypesDialog;

  @NonNull
  public final CardView clOpenServiceDesks;

  @NonNull
  public final CardView clOpenStatusDialog;

  /**
   * Refers to the same object as rootView, because bind assigns the root here instead of looking
   * up a child, so it is never null.
   */
  @NonNull
  public final View clRequestMainView;

  /**
   * May be null. bind looks this view up but does not require it, so a root without
   * cl_requestMainViewContainer still binds. Check for null before use.
   */
  @Nullable
  public final ConstraintLayout clRequestMainViewContainer;

  /**
   * May be null for the same reason as clRequestMainViewContainer: a root without
   * fcv_detailsFragment binds anyway.
   */
  @Nullable
  public final FragmentContainerView fcvDetailsFragment;

  /**
   * Child binding built from the view with ID header, giving typed access to that included
   * layout's own views.
   */
  @NonNull
  public final HeaderBinding header;

  /**
   * Typed only as View, so code that needs the behaviour of its concrete class must cast it.
   */
  @NonNull
  public final View hsvFilters;

  @NonNull
  public final MaterialRippleLayout mpOpenRequesterDialog;

  @NonNull
  public final MaterialRippleLayout mpOpenRequestsTypesDialog;

  @NonNull
  public final MaterialRippleLayout mpOpenServiceDesks;

  @NonNull
  public final MaterialRippleLayout mpOpenStatusDialog;

  @NonNull
  public final AVLoadingIndicatorView pbRequestIndicator;

  /**
   * Child binding built from the view with ID requestRecyclerViewLayout rather than the raw view.
   */
  @NonNull
  public final RecyclerViewLayoutBinding requestRecyclerViewLayout;

  @NonNull
  public final TextView tvRequestTypeServiceDesk;

  @NonNull
  public final TextView tvRequester;

  @NonNull
  public final ImageView tvRequesterArrow;

  @NonNull
  public final TextView tvRequestsTypes;

  @NonNull
  public final ImageView tvRequestsTypesArrow;

  @NonNull
  public final ImageView tvServiceDeskArrow;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final ImageView tvStatusArrow;

  /**
   * Private, so instances come only from bind. It stores the references without checks and relies
   * on bind having found each required view first.
   */
  private RequestFragmentBinding(@NonNull View rootView, @NonNull CardView clOpenRequesterDialog,
      @NonNull CardView clOpenRequestsTypesDialog, @NonNull CardView clOpenServiceDesks,
      @NonNull CardView clOpenStatusDialog, @NonNull View clRequestMainView,
      @Nullable ConstraintLayout clRequestMainViewContainer,
      @Nullable FragmentContainerView fcvDetailsFragment, @NonNull HeaderBinding header,
      @NonNull View hsvFilters, @NonNull MaterialRippleLayout mpOpenRequesterDialog,
      @NonNull MaterialRippleLayout mpOpenRequestsTypesDialog,
      @NonNull MaterialRippleLayout mpOpenServiceDesks,
      @NonNull MaterialRippleLayout mpOpenStatusDialog,
      @NonNull AVLoadingIndicatorView pbRequestIndicator,
      @NonNull RecyclerViewLayoutBinding requestRecyclerViewLayout,
      @NonNull TextView tvRequestTypeServiceDesk, @NonNull TextView tvRequester,
      @NonNull ImageView tvRequesterArrow, @NonNull TextView tvRequestsTypes,
      @NonNull ImageView tvRequestsTypesArrow, @NonNull ImageView tvServiceDeskArrow,
      @NonNull TextView tvStatus, @NonNull ImageView tvStatusArrow) {
    this.rootView = rootView;
    this.clOpenRequesterDialog = clOpenRequesterDialog;
    this.clOpenRequestsTypesDialog = clOpenRequestsTypesDialog;
    this.clOpenServiceDesks = clOpenServiceDesks;
    this.clOpenStatusDialog = clOpenStatusDialog;
    this.clRequestMainView = clRequestMainView;
    this.clRequestMainViewContainer = clRequestMainViewContainer;
    this.fcvDetailsFragment = fcvDetailsFragment;
    this.header = header;
    this.hsvFilters = hsvFilters;
    this.mpOpenRequesterDialog = mpOpenRequesterDialog;
    this.mpOpenRequestsTypesDialog = mpOpenRequestsTypesDialog;
    this.mpOpenServiceDesks = mpOpenServiceDesks;
    this.mpOpenStatusDialog = mpOpenStatusDialog;
    this.pbRequestIndicator = pbRequestIndicator;
    this.requestRecyclerViewLayout = requestRecyclerViewLayout;
    this.tvRequestTypeServiceDesk = tvRequestTypeServiceDesk;
    this.tvRequester = tvRequester;
    this.tvRequesterArrow = tvRequesterArrow;
    this.tvRequestsTypes = tvRequestsTypes;
    this.tvRequestsTypesArrow = tvRequestsTypesArrow;
    this.tvServiceDeskArrow = tvServiceDeskArrow;
    this.tvStatus = tvStatus;
    this.tvStatusArrow = tvStatusArrow;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent with attachToParent false, so the parent is never touched and the root is
   * returned detached.
   */
  @NonNull
  public static RequestFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached even when attaching is requested, then adds the root by hand. This way
    // the parent can still supply layout params, and bind always receives the layout's own root:
    // inflating with attachment would return the parent instead.
    View root = inflater.inflate(R.layout.request_fragment, parent, false);
    // Attaching requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestFragmentBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so after a break it still names the view that was
    // missing.
    int id;
    // A failed lookup breaks out of this labeled block to the error path after it; a binding is
    // returned only when every check passes. Checks run in field order, so when several views are
    // missing the first one is reported. For example, if tv_status and tv_statusArrow are both
    // absent, id ends as R.id.tv_status and tv_statusArrow is never searched.
    missingId: {
      id = R.id.cl_openRequesterDialog;
      CardView clOpenRequesterDialog = ViewBindings.findChildViewById(rootView, id);
      if (clOpenRequesterDialog == null) {
        break missingId;
      }

      id = R.id.cl_openRequestsTypesDialog;
      CardView clOpenRequestsTypesDialog = ViewBindings.findChildViewById(rootView, id);
      if (clOpenRequestsTypesDialog == null) {
        break missingId;
      }

      id = R.id.cl_openServiceDesks;
      CardView clOpenServiceDesks = ViewBindings.findChildViewById(rootView, id);
      if (clOpenServiceDesks == null) {
        break missingId;
      }

      id = R.id.cl_openStatusDialog;
      CardView clOpenStatusDialog = ViewBindings.findChildViewById(rootView, id);
      if (clOpenStatusDialog == null) {
        break missingId;
      }

      // The root itself serves as this view, so no lookup or null check is needed.
      View clRequestMainView = rootView;

      // Optional views are looked up without setting id or checking for null, so their absence
      // never stops binding and the constructor receives null.
      ConstraintLayout clRequestMainViewContainer = ViewBindings.findChildViewById(rootView, R.id.cl_requestMainViewContainer);

      FragmentContainerView fcvDetailsFragment = ViewBindings.findChildViewById(rootView, R.id.fcv_detailsFragment);

      id = R.id.header;
      // Only the header's own view is checked here. The views inside it are resolved by
      // HeaderBinding.bind on the next step.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      HeaderBinding binding_header = HeaderBinding.bind(header);

      id = R.id.hsv_filters;
      View hsvFilters = ViewBindings.findChildViewById(rootView, id);
      if (hsvFilters == null) {
        break missingId;
      }

      id = R.id.mp_openRequesterDialog;
      MaterialRippleLayout mpOpenRequesterDialog = ViewBindings.findChildViewById(rootView, id);
      if (mpOpenRequesterDialog == null) {
        break missingId;
      }

      id = R.id.mp_openRequestsTypesDialog;
      MaterialRippleLayout mpOpenRequestsTypesDialog = ViewBindings.findChildViewById(rootView, id);
      if (mpOpenRequestsTypesDialog == null) {
        break missingId;
      }

      id = R.id.mp_openServiceDesks;
      MaterialRippleLayout mpOpenServiceDesks = ViewBindings.findChildViewById(rootView, id);
      if (mpOpenServiceDesks == null) {
        break missingId;
      }

      id = R.id.mp_openStatusDialog;
      MaterialRippleLayout mpOpenStatusDialog = ViewBindings.findChildViewById(rootView, id);
      if (mpOpenStatusDialog == null) {
        break missingId;
      }

      id = R.id.pb_requestIndicator;
      AVLoadingIndicatorView pbRequestIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbRequestIndicator == null) {
        break missingId;
      }

      id = R.id.requestRecyclerViewLayout;
      // Located as a plain View and then wrapped by RecyclerViewLayoutBinding.bind, which handles
      // the included layout's inner views.
      View requestRecyclerViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (requestRecyclerViewLayout == null) {
        break missingId;
      }
      RecyclerViewLayoutBinding binding_requestRecyclerViewLayout = RecyclerViewLayoutBinding.bind(requestRecyclerViewLayout);

      id = R.id.tv_requestTypeServiceDesk;
      TextView tvRequestTypeServiceDesk = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestTypeServiceDesk == null) {
        break missingId;
      }

      id = R.id.tv_requester;
      TextView tvRequester = ViewBindings.findChildViewById(rootView, id);
      if (tvRequester == null) {
        break missingId;
      }

      id = R.id.tv_requesterArrow;
      ImageView tvRequesterArrow = ViewBindings.findChildViewById(rootView, id);
      if (tvRequesterArrow == null) {
        break missingId;
      }

      id = R.id.tv_requestsTypes;
      TextView tvRequestsTypes = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestsTypes == null) {
        break missingId;
      }

      id = R.id.tv_requestsTypesArrow;
      ImageView tvRequestsTypesArrow = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestsTypesArrow == null) {
        break missingId;
      }

      id = R.id.tv_serviceDeskArrow;
      ImageView tvServiceDeskArrow = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceDeskArrow == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_statusArrow;
      ImageView tvStatusArrow = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusArrow == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded, so each @NonNull argument is non-null.
      // Only the two optional views may still be null.
      return new RequestFragmentBinding(rootView, clOpenRequesterDialog, clOpenRequestsTypesDialog,
          clOpenServiceDesks, clOpenStatusDialog, clRequestMainView, clRequestMainViewContainer,
          fcvDetailsFragment, binding_header, hsvFilters, mpOpenRequesterDialog,
          mpOpenRequestsTypesDialog, mpOpenServiceDesks, mpOpenStatusDialog, pbRequestIndicator,
          binding_requestRecyclerViewLayout, tvRequestTypeServiceDesk, tvRequester, tvRequesterArrow,
          tvRequestsTypes, tvRequestsTypesArrow, tvServiceDeskArrow, tvStatus, tvStatusArrow);
    }
    // Turns the numeric ID left in id into its resource name, in Android's package:type/entry
    // form, so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as an unchecked exception at bind time, so a missing view cannot slip through as a
    // null field used later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

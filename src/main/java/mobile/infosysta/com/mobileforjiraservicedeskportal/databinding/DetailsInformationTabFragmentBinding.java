/*
 * Wraps the details information tab layout so a caller gets typed references to its views instead
 * of looking each one up by id. One of the two inflate overloads inflates the layout and hands the
 * root to bind; a caller that already has an inflated root can call bind directly. bind finds
 * every required child under that root, stops at the first id it cannot find, and throws with that
 * id's resource name. When all are present it passes them to the private constructor, which stores
 * them in public final fields. getRoot then returns the root for the caller to place on screen.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

/**
 * Instances are built only by bind, so every field holds a view that was found under the root
 * passed to bind.
 */
public final class DetailsInformationTabFragmentBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and exposed through getRoot; bind casts the view it
   * is given to this type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is assigned once in the constructor and never changes, and bind checks each
   * one for null first, so callers can read them without null checks.
   */
  @NonNull
  public final Button bApprove;

  @NonNull
  public final Button bDecline;

  @NonNull
  public final ConstraintLayout clCreatorContainer;

  @NonNull
  public final ConstraintLayout clDateContainer;

  @NonNull
  public final ConstraintLayout clDetailsContainer;

  @NonNull
  public final LinearLayout clFieldsView;

  @NonNull
  public final ConstraintLayout clMainDetailsView;

  @NonNull
  public final ConstraintLayout clRequestTypeContainer;

  @NonNull
  public final ConstraintLayout clServiceDeskContainer;

  @NonNull
  public final ConstraintLayout clSlaContainer;

  @NonNull
  public final ConstraintLayout clStatusContainer;

  @NonNull
  public final ConstraintLayout clSummaryContainer;

  @NonNull
  public final ConstraintLayout cvApprovalDecision;

  @NonNull
  public final CardView cvApprove;

  @NonNull
  public final CardView cvDecline;

  @NonNull
  public final ImageView ivRequestImage;

  /**
   * Unlike the other fields, this type comes from a third-party library, so the layout must
   * declare this exact view class or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final RoundedImageView ivUserAvatar;

  @NonNull
  public final LinearLayout llApprovalsContainer;

  @NonNull
  public final LinearLayout llSlaContainer;

  @NonNull
  public final ProgressBar pbSlaIndicator;

  /**
   * The lookup for this view, like every other, searches only below the root view, so it must be a
   * descendant of the root rather than the root itself.
   */
  @NonNull
  public final SwipeRefreshLayout srlSwipeRefreshLayout;

  @NonNull
  public final ScrollView svDetailsMainScrollView;

  @NonNull
  public final TextView tvCreatedDate;

  @NonNull
  public final TextView tvCreatorTitle;

  @NonNull
  public final TextView tvDateTitle;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvDetailsTitle;

  @NonNull
  public final TextView tvPortalKey;

  @NonNull
  public final TextView tvPortalName;

  @NonNull
  public final TextView tvRequestTypeTitle;

  @NonNull
  public final TextView tvServiceDeskTitle;

  @NonNull
  public final TextView tvSlaTitle;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvStatusTitle;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final TextView tvSummaryTitle;

  @NonNull
  public final TextView tvUserName;

  /**
   * Private so that only bind can create an instance after checking every view; it stores the
   * references as given and checks nothing itself.
   */
  private DetailsInformationTabFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button bApprove, @NonNull Button bDecline,
      @NonNull ConstraintLayout clCreatorContainer, @NonNull ConstraintLayout clDateContainer,
      @NonNull ConstraintLayout clDetailsContainer, @NonNull LinearLayout clFieldsView,
      @NonNull ConstraintLayout clMainDetailsView,
      @NonNull ConstraintLayout clRequestTypeContainer,
      @NonNull ConstraintLayout clServiceDeskContainer, @NonNull ConstraintLayout clSlaContainer,
      @NonNull ConstraintLayout clStatusContainer, @NonNull ConstraintLayout clSummaryContainer,
      @NonNull ConstraintLayout cvApprovalDecision, @NonNull CardView cvApprove,
      @NonNull CardView cvDecline, @NonNull ImageView ivRequestImage,
      @NonNull RoundedImageView ivUserAvatar, @NonNull LinearLayout llApprovalsContainer,
      @NonNull LinearLayout llSlaContainer, @NonNull ProgressBar pbSlaIndicator,
      @NonNull SwipeRefreshLayout srlSwipeRefreshLayout,
      @NonNull ScrollView svDetailsMainScrollView, @NonNull TextView tvCreatedDate,
      @NonNull TextView tvCreatorTitle, @NonNull TextView tvDateTitle,
      @NonNull TextView tvDescription, @NonNull TextView tvDetailsTitle,
      @NonNull TextView tvPortalKey, @NonNull TextView tvPortalName,
      @NonNull TextView tvRequestTypeTitle, @NonNull TextView tvServiceDeskTitle,
      @NonNull TextView tvSlaTitle, @NonNull TextView tvStatus, @NonNull TextView tvStatusTitle,
      @NonNull TextView tvSummary, @NonNull TextView tvSummaryTitle, @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.bApprove = bApprove;
    this.bDecline = bDecline;
    this.clCreatorContainer = clCreatorContainer;
    this.clDateContainer = clDateContainer;
    this.clDetailsContainer = clDetailsContainer;
    this.clFieldsView = clFieldsView;
    this.clMainDetailsView = clMainDetailsView;
    this.clRequestTypeContainer = clRequestTypeContainer;
    this.clServiceDeskContainer = clServiceDeskContainer;
    this.clSlaContainer = clSlaContainer;
    this.clStatusContainer = clStatusContainer;
    this.clSummaryContainer = clSummaryContainer;
    this.cvApprovalDecision = cvApprovalDecision;
    this.cvApprove = cvApprove;
    this.cvDecline = cvDecline;
    this.ivRequestImage = ivRequestImage;
    this.ivUserAvatar = ivUserAvatar;
    this.llApprovalsContainer = llApprovalsContainer;
    this.llSlaContainer = llSlaContainer;
    this.pbSlaIndicator = pbSlaIndicator;
    this.srlSwipeRefreshLayout = srlSwipeRefreshLayout;
    this.svDetailsMainScrollView = svDetailsMainScrollView;
    this.tvCreatedDate = tvCreatedDate;
    this.tvCreatorTitle = tvCreatorTitle;
    this.tvDateTitle = tvDateTitle;
    this.tvDescription = tvDescription;
    this.tvDetailsTitle = tvDetailsTitle;
    this.tvPortalKey = tvPortalKey;
    this.tvPortalName = tvPortalName;
    this.tvRequestTypeTitle = tvRequestTypeTitle;
    this.tvServiceDeskTitle = tvServiceDeskTitle;
    this.tvSlaTitle = tvSlaTitle;
    this.tvStatus = tvStatus;
    this.tvStatusTitle = tvStatusTitle;
    this.tvSummary = tvSummary;
    this.tvSummaryTitle = tvSummaryTitle;
    this.tvUserName = tvUserName;
  }

  /**
   * Returns the same ConstraintLayout that bind received, which is the view a fragment or activity
   * should attach or return as its content.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root's layout parameters are not resolved
   * against any container and the caller must add the root somewhere itself.
   */
  @NonNull
  public static DetailsInformationTabFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally adds it to parent, and binds its views; any missing required
   * view makes bind throw before a binding is returned.
   */
  @NonNull
  public static DetailsInformationTabFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // parent, which is what bind needs. A non-null parent is still passed so the root's layout
    // parameters are generated for that kind of container.
    View root = inflater.inflate(R.layout.details_information_tab_fragment, parent, false);
    // The add is done here by hand after inflation; passing true with a null parent throws a
    // NullPointerException on this call.
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated root goes through the same checks as a root passed to bind directly.
    return bind(root);
  }

  /**
   * Looks up each required child of rootView in a fixed order and either returns a full binding or
   * throws for the first one that is missing.
   */
  @NonNull
  public static DetailsInformationTabFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every failed check breaks out of this labeled block, which skips the return and falls
    // through to the throw, with id still holding the id that failed.
    missingId: {
      // id is set before every lookup so that, if this lookup fails, the message after the block
      // names this view and not an earlier one.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.b_approve;
      // The lookup returns whatever type the variable asks for, so a view of a different class
      // under this id throws a ClassCastException here rather than being reported as missing.
      Button bApprove = ViewBindings.findChildViewById(rootView, id);
      // A null stops the whole bind at once; none of the later views are looked up.
      if (bApprove == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.b_decline;
      Button bDecline = ViewBindings.findChildViewById(rootView, id);
      if (bDecline == null) {
        break missingId;
      }

      // Some ids are read from the app's R class and others from the
      // com.infosysta.mobile.mfjsdp.autohall R class; each lookup uses the class written on its
      // own line.
      id = R.id.cl_creatorContainer;
      ConstraintLayout clCreatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (clCreatorContainer == null) {
        break missingId;
      }

      id = R.id.cl_dateContainer;
      ConstraintLayout clDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (clDateContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_detailsContainer;
      ConstraintLayout clDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (clDetailsContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_fieldsView;
      LinearLayout clFieldsView = ViewBindings.findChildViewById(rootView, id);
      if (clFieldsView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_mainDetailsView;
      ConstraintLayout clMainDetailsView = ViewBindings.findChildViewById(rootView, id);
      if (clMainDetailsView == null) {
        break missingId;
      }

      id = R.id.cl_requestTypeContainer;
      ConstraintLayout clRequestTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (clRequestTypeContainer == null) {
        break missingId;
      }

      id = R.id.cl_serviceDeskContainer;
      ConstraintLayout clServiceDeskContainer = ViewBindings.findChildViewById(rootView, id);
      if (clServiceDeskContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cl_slaContainer;
      ConstraintLayout clSlaContainer = ViewBindings.findChildViewById(rootView, id);
      if (clSlaContainer == null) {
        break missingId;
      }

      id = R.id.cl_statusContainer;
      ConstraintLayout clStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (clStatusContainer == null) {
        break missingId;
      }

      id = R.id.cl_summaryContainer;
      ConstraintLayout clSummaryContainer = ViewBindings.findChildViewById(rootView, id);
      if (clSummaryContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cv_approvalDecision;
      ConstraintLayout cvApprovalDecision = ViewBindings.findChildViewById(rootView, id);
      if (cvApprovalDecision == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.cv_approve;
      CardView cvApprove = ViewBindings.findChildViewById(rootView, id);
      if (cvApprove == null) {
        break missingId;
      }

      id = R.id.cv_decline;
      CardView cvDecline = ViewBindings.findChildViewById(rootView, id);
      if (cvDecline == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_requestImage;
      ImageView ivRequestImage = ViewBindings.findChildViewById(rootView, id);
      if (ivRequestImage == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_userAvatar;
      // This lookup succeeds only if the view is a RoundedImageView or a subclass of it.
      RoundedImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ll_approvalsContainer;
      LinearLayout llApprovalsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llApprovalsContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.ll_slaContainer;
      LinearLayout llSlaContainer = ViewBindings.findChildViewById(rootView, id);
      if (llSlaContainer == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pb_slaIndicator;
      ProgressBar pbSlaIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbSlaIndicator == null) {
        break missingId;
      }

      // Once this and every earlier lookup have returned non-null, the checks go on in the same
      // way for the remaining views.
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.srl_swipeRefreshLayout;
      SwipeRefreshLayout srlSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (srlSwipeRefreshLayout == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.sv_detailsMainScrollView;
      ScrollView svDetailsMainScrollView = ViewBindings.findChildViewById(rootView, id);
      if (svDetailsMainScrollView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_createdDate;
      TextView tvCreatedDate = ViewBindings.findChildViewById(rootView, id);
      if (tvCreatedDate == null) {
        break missingId;
      }

      id = R.id.tv_creatorTitle;
      TextView tvCreatorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCreatorTitle == null) {
        break missingId;
      }

      id = R.id.tv_dateTitle;
      TextView tvDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDateTitle == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_detailsTitle;
      TextView tvDetailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsTitle == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_portalKey;
      TextView tvPortalKey = ViewBindings.findChildViewById(rootView, id);
      if (tvPortalKey == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_portalName;
      TextView tvPortalName = ViewBindings.findChildViewById(rootView, id);
      if (tvPortalName == null) {
        break missingId;
      }

      id = R.id.tv_requestTypeTitle;
      TextView tvRequestTypeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestTypeTitle == null) {
        break missingId;
      }

      id = R.id.tv_serviceDeskTitle;
      TextView tvServiceDeskTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceDeskTitle == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_slaTitle;
      TextView tvSlaTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSlaTitle == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_statusTitle;
      TextView tvStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusTitle == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      id = R.id.tv_summaryTitle;
      TextView tvSummaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryTitle == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_userName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // Reached only when all lookups found a view. rootView must be a ConstraintLayout or this
      // cast throws. The arguments are matched to the constructor by position and many share a
      // type, so swapping two TextViews would still compile but bind the wrong views.
      return new DetailsInformationTabFragmentBinding((ConstraintLayout) rootView, bApprove,
          bDecline, clCreatorContainer, clDateContainer, clDetailsContainer, clFieldsView,
          clMainDetailsView, clRequestTypeContainer, clServiceDeskContainer, clSlaContainer,
          clStatusContainer, clSummaryContainer, cvApprovalDecision, cvApprove, cvDecline,
          ivRequestImage, ivUserAvatar, llApprovalsContainer, llSlaContainer, pbSlaIndicator,
          srlSwipeRefreshLayout, svDetailsMainScrollView, tvCreatedDate, tvCreatorTitle,
          tvDateTitle, tvDescription, tvDetailsTitle, tvPortalKey, tvPortalName,
          tvRequestTypeTitle, tvServiceDeskTitle, tvSlaTitle, tvStatus, tvStatusTitle, tvSummary,
          tvSummaryTitle, tvUserName);
    }
    // Resolves the failing id to a name in the form package:type/entry, for example
    // pkg:id/tv_status, using the resources of the view being bound.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException whose message carries that resource
    // name, so a caller sees which id failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

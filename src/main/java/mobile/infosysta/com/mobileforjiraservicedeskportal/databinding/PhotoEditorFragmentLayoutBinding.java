/*
 * Holds typed references to the views of the photo editor screen layout, so callers reach them
 * without repeated lookups. Both inflate overloads inflate the layout and pass its root to bind,
 * and a caller may also call bind directly on a view tree it already has. bind searches for each
 * required child in a fixed order and stops at the first one that is absent. The included header
 * is wrapped in its own HeaderBinding. An instance only exposes final view references and keeps no
 * other state.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class PhotoEditorFragmentLayoutBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind sets both this and the public rootView field from the same
   * view, so they point to one object.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final Guideline guideline;

  /**
   * Child binding for the included header, built by HeaderBinding.bind on the header view that
   * bind finds.
   */
  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView imgRedo;

  @NonNull
  public final ImageView imgSave;

  @NonNull
  public final ImageView imgUndo;

  @NonNull
  public final PhotoEditorView pevPhotoEditor;

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvConstraintTools;

  @NonNull
  public final RecyclerView rvFilterView;

  @NonNull
  public final TextView txtCurrentTool;

  private PhotoEditorFragmentLayoutBinding(@NonNull ConstraintLayout rootView_,
      @NonNull Guideline guideline, @NonNull HeaderBinding header, @NonNull ImageView imgClose,
      @NonNull ImageView imgRedo, @NonNull ImageView imgSave, @NonNull ImageView imgUndo,
      @NonNull PhotoEditorView pevPhotoEditor, @NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvConstraintTools, @NonNull RecyclerView rvFilterView,
      @NonNull TextView txtCurrentTool) {
    this.rootView_ = rootView_;
    this.guideline = guideline;
    this.header = header;
    this.imgClose = imgClose;
    this.imgRedo = imgRedo;
    this.imgSave = imgSave;
    this.imgUndo = imgUndo;
    this.pevPhotoEditor = pevPhotoEditor;
    this.rootView = rootView;
    this.rvConstraintTools = rvConstraintTools;
    this.rvFilterView = rvFilterView;
    this.txtCurrentTool = txtCurrentTool;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static PhotoEditorFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoEditorFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here: parent only supplies layout params, and the root is added by
    // hand afterwards, so the root of this layout is returned rather than the parent. When
    // attachToParent is true, parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.photo_editor_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoEditorFragmentLayoutBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // Each step writes its id to id before searching, so when a break leaves the block, id names
    // the view that failed. For example, if imgRedo is absent, the guideline, header and imgClose
    // lookups pass, the break fires with id holding imgRedo's id, and no later view is searched.
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Runs only after the header view is found, and can throw its own missing-view error for
      // views inside the header.
      HeaderBinding binding_header = HeaderBinding.bind(header);

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.imgClose;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.imgRedo;
      ImageView imgRedo = ViewBindings.findChildViewById(rootView, id);
      if (imgRedo == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.imgSave;
      ImageView imgSave = ViewBindings.findChildViewById(rootView, id);
      if (imgSave == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.imgUndo;
      ImageView imgUndo = ViewBindings.findChildViewById(rootView, id);
      if (imgUndo == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.pev_photoEditor;
      PhotoEditorView pevPhotoEditor = ViewBindings.findChildViewById(rootView, id);
      if (pevPhotoEditor == null) {
        break missingId;
      }

      // The cast comes after the earlier lookups, so a root that is not a ConstraintLayout raises
      // ClassCastException only when those lookups succeed; the same object is later passed as
      // both rootView_ and rootView.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.rvConstraintTools;
      RecyclerView rvConstraintTools = ViewBindings.findChildViewById(rootView, id);
      if (rvConstraintTools == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.rvFilterView;
      RecyclerView rvFilterView = ViewBindings.findChildViewById(rootView, id);
      if (rvFilterView == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.txtCurrentTool;
      TextView txtCurrentTool = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentTool == null) {
        break missingId;
      }

      return new PhotoEditorFragmentLayoutBinding((ConstraintLayout) rootView, guideline,
          binding_header, imgClose, imgRedo, imgSave, imgUndo, pevPhotoEditor, rootView2,
          rvConstraintTools, rvFilterView, txtCurrentTool);
    }
    // getResourceName turns the int id into its package:type/name form for the message, and
    // throwing means a caller never receives a partly bound object.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

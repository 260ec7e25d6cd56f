/*
 * Gives typed access to the views of the layout_dynamic_error_message layout. inflate builds the
 * view tree from that layout and passes its root to bind. bind finds the icon and message children
 * by id and wraps them, with the root, in one holder whose fields are final. Callers either
 * inflate a new tree or bind a tree that already exists, then read the public fields; if a child
 * is missing, bind throws rather than returning a partial holder.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mobile.infosysta.com.mobileforjiraservicedeskportal.R;

public final class LayoutDynamicErrorMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDynamicRulesIcon;

  @NonNull
  public final TextView tvDynamicRulesMessage;

  private LayoutDynamicErrorMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivDynamicRulesIcon, @NonNull TextView tvDynamicRulesMessage) {
    this.rootView = rootView;
    this.ivDynamicRulesIcon = ivDynamicRulesIcon;
    this.tvDynamicRulesMessage = tvDynamicRulesMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDynamicErrorMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDynamicErrorMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it, and attaching
    // happens separately below. So attachToParent true with a null parent makes addView throw a
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_dynamic_error_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDynamicErrorMessageBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the child it was seeking,
    // so the error below names the first missing child. For example, a found icon but absent
    // message ends the message in id/tv_dynamicRulesMessage.
    missingId: {
      id = com.infosysta.mobile.mfjsdp.autohall.R.id.iv_dynamicRulesIcon;
      ImageView ivDynamicRulesIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDynamicRulesIcon == null) {
        break missingId;
      }

      id = com.infosysta.mobile.mfjsdp.autohall.R.id.tv_dynamicRulesMessage;
      TextView tvDynamicRulesMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvDynamicRulesMessage == null) {
        break missingId;
      }

      return new LayoutDynamicErrorMessageBinding((ConstraintLayout) rootView, ivDynamicRulesIcon,
          tvDynamicRulesMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the adapter_item_permission layout: two icons, a title and a content text, an open image
 * and a LinearLayout container. inflate creates the tree without attaching, adds it to the parent
 * only when asked, and passes the root to bind. bind resolves six ids one after another, each as a
 * required child of the root. It throws naming the first one that is absent.
 */
package com.fenvara.antilost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenvara.antilost.R;

public final class AdapterItemPermissionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivPermissionDetails;

  @NonNull
  public final ImageView ivPermissionIcon;

  /**
   * relTop is typed LinearLayout while the root is a RelativeLayout. The cast below throws
   * ClassCastException if the rel_top element is any other layout type.
   */
  @NonNull
  public final LinearLayout relTop;

  @NonNull
  public final TextView tvPermissionContent;

  /**
   * tvPermissionOpen is held as an ImageView, because the lookup below casts to that type, so
   * TextView methods are not available on this field.
   */
  @NonNull
  public final ImageView tvPermissionOpen;

  @NonNull
  public final TextView tvPermissionTitle;

  private AdapterItemPermissionBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivPermissionDetails, @NonNull ImageView ivPermissionIcon,
      @NonNull LinearLayout relTop, @NonNull TextView tvPermissionContent,
      @NonNull ImageView tvPermissionOpen, @NonNull TextView tvPermissionTitle) {
    this.rootView = rootView;
    this.ivPermissionDetails = ivPermissionDetails;
    this.ivPermissionIcon = ivPermissionIcon;
    this.relTop = relTop;
    this.tvPermissionContent = tvPermissionContent;
    this.tvPermissionOpen = tvPermissionOpen;
    this.tvPermissionTitle = tvPermissionTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterItemPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterItemPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_item_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterItemPermissionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_permission_details;
      ImageView ivPermissionDetails = (ImageView) rootView.findViewById(id);
      if (ivPermissionDetails == null) {
        break missingId;
      }

      id = R.id.iv_permission_icon;
      ImageView ivPermissionIcon = (ImageView) rootView.findViewById(id);
      if (ivPermissionIcon == null) {
        break missingId;
      }

      id = R.id.rel_top;
      // R.id.rel_top is also used by the adapter_item_lost binding, where it is cast to
      // RelativeLayout. An id is shared by name, so the view type depends only on the layout being
      // bound.
      LinearLayout relTop = (LinearLayout) rootView.findViewById(id);
      if (relTop == null) {
        break missingId;
      }

      id = R.id.tv_permission_content;
      TextView tvPermissionContent = (TextView) rootView.findViewById(id);
      if (tvPermissionContent == null) {
        break missingId;
      }

      id = R.id.tv_permission_open;
      ImageView tvPermissionOpen = (ImageView) rootView.findViewById(id);
      if (tvPermissionOpen == null) {
        break missingId;
      }

      id = R.id.tv_permission_title;
      TextView tvPermissionTitle = (TextView) rootView.findViewById(id);
      if (tvPermissionTitle == null) {
        break missingId;
      }

      return new AdapterItemPermissionBinding((RelativeLayout) rootView, ivPermissionDetails,
          ivPermissionIcon, relTop, tvPermissionContent, tvPermissionOpen, tvPermissionTitle);
    }
    // id holds the last id tried. For a layout lacking only tv_permission_title, the five earlier
    // lookups succeed and that id is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

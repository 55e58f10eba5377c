/*
 * Binds the adapter_item_lost layout to typed fields: an icon image, three text views and an inner
 * container, relTop. The two inflate methods inflate without attaching, add the root to a parent
 * if asked, then call bind. bind resolves all five children in a fixed order. relTop is a child
 * found by id, held separately from the root.
 */
package com.fenvara.antilost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenvara.antilost.R;

public final class AdapterItemLostBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView ivTime;

  @NonNull
  public final RelativeLayout relTop;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvName;

  private AdapterItemLostBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivIcon,
      @NonNull TextView ivTime, @NonNull RelativeLayout relTop, @NonNull TextView tvAddress,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.ivTime = ivTime;
    this.relTop = relTop;
    this.tvAddress = tvAddress;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterItemLostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterItemLostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_item_lost, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterItemLostBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = (ImageView) rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_time;
      // ivTime is cast to TextView, so the layout element with that id must be a TextView or
      // subclass, or this cast throws ClassCastException.
      TextView ivTime = (TextView) rootView.findViewById(id);
      if (ivTime == null) {
        break missingId;
      }

      id = R.id.rel_top;
      // findViewById also matches the view it is called on, so a root carrying the rel_top id
      // would satisfy this lookup itself.
      RelativeLayout relTop = (RelativeLayout) rootView.findViewById(id);
      if (relTop == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = (TextView) rootView.findViewById(id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = (TextView) rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      return new AdapterItemLostBinding((RelativeLayout) rootView, ivIcon, ivTime, relTop,
          tvAddress, tvName);
    }
    // Lookups run in the order iv_icon, iv_time, rel_top, tv_address, tv_name, and only the first
    // missing one is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

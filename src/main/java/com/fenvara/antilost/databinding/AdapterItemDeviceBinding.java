/*
 * Binds the adapter_item_device layout, one row, to typed fields for its two images, its three
 * text views and its row container. inflate builds the row without attaching it and passes the
 * root to bind. Passing a parent with attachToParent false lets the row take that parent's layout
 * parameters. bind checks five ids in a fixed order and fails on the first one absent.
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

public final class AdapterItemDeviceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivRssi;

  @NonNull
  public final RelativeLayout rel;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSetting;

  @NonNull
  public final TextView tvStatus;

  private AdapterItemDeviceBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivIcon,
      @NonNull ImageView ivRssi, @NonNull RelativeLayout rel, @NonNull TextView tvName,
      @NonNull TextView tvSetting, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.ivRssi = ivRssi;
    this.rel = rel;
    this.tvName = tvName;
    this.tvSetting = tvSetting;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_item_device, parent, false);
    // When true, the row is added to parent at once, so parent must then be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterItemDeviceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = (ImageView) rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_rssi;
      ImageView ivRssi = (ImageView) rootView.findViewById(id);
      if (ivRssi == null) {
        break missingId;
      }

      // rel needs no lookup: it is rootView itself cast to RelativeLayout, so both fields point at
      // the same view.
      RelativeLayout rel = (RelativeLayout) rootView;

      id = R.id.tv_name;
      TextView tvName = (TextView) rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_setting;
      TextView tvSetting = (TextView) rootView.findViewById(id);
      if (tvSetting == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = (TextView) rootView.findViewById(id);
      if (tvStatus == null) {
        break missingId;
      }

      // rootView is cast again here. A root that is not a RelativeLayout has already thrown
      // ClassCastException at the rel cast, before reaching this line.
      return new AdapterItemDeviceBinding((RelativeLayout) rootView, ivIcon, ivRssi, rel, tvName,
          tvSetting, tvStatus);
    }
    // A missing view is reported through a NullPointerException carrying the resource name of the
    // failing id. For example, the name of iv_rssi is reported when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

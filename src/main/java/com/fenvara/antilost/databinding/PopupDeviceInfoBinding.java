/*
 * Binds the popup_device_info layout under a LinearLayout root: two ImageViews, two
 * RelativeLayouts, a SwitchButton toggle and a TextView. inflate inflates the layout and then
 * calls bind; bind also accepts any view already inflated from this layout. Every child is
 * required. bind stops at the first missing id and reports its resource name in a
 * NullPointerException.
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
import com.fenvara.antilost.ui.view.SwitchButton;

public final class PopupDeviceInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final RelativeLayout relLing;

  @NonNull
  public final RelativeLayout relTop;

  /**
   * The tb_alarm entry in the layout must be a SwitchButton or a subclass, otherwise the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchButton tbAlarm;

  @NonNull
  public final TextView tvName;

  private PopupDeviceInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivIcon, @NonNull RelativeLayout relLing, @NonNull RelativeLayout relTop,
      @NonNull SwitchButton tbAlarm, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivIcon = ivIcon;
    this.relLing = relLing;
    this.relTop = relTop;
    this.tbAlarm = tbAlarm;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupDeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the returned root is unattached and the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupDeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment, if asked for, is a separate addView
    // that needs a non-null parent.
    View root = inflater.inflate(R.layout.popup_device_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupDeviceInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The id is recorded before each lookup. Order is iv_back, iv_icon, rel_ling, rel_top,
      // tb_alarm, tv_name, and the first null stops the search.
      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.rel_ling;
      RelativeLayout relLing = rootView.findViewById(id);
      if (relLing == null) {
        break missingId;
      }

      id = R.id.rel_top;
      RelativeLayout relTop = rootView.findViewById(id);
      if (relTop == null) {
        break missingId;
      }

      id = R.id.tb_alarm;
      SwitchButton tbAlarm = rootView.findViewById(id);
      if (tbAlarm == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all six children were found.
      return new PopupDeviceInfoBinding((LinearLayout) rootView, ivBack, ivIcon, relLing, relTop,
          tbAlarm, tvName);
    }
    // If, for example, only tv_name is absent, id still holds it and the message ends with a name
    // ending in :id/tv_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the popup_sleep_time layout, exposing a back image, four NumberPickerView fields for the
 * start and end hour and minute, the tvModify text, the top bar relTop and two plain views
 * viewStart and viewEnd. inflate builds the view tree and delegates to bind, which resolves all
 * nine ids one after another. Only when every lookup succeeds is the instance built, so every
 * field is non-null afterwards; the first absent id ends the search and is named in a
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

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.fenvara.antilost.R;

public final class PopupSleepTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final NumberPickerView npEndHour;

  @NonNull
  public final NumberPickerView npEndMinute;

  @NonNull
  public final NumberPickerView npStartHour;

  @NonNull
  public final NumberPickerView npStartMinute;

  @NonNull
  public final RelativeLayout relTop;

  @NonNull
  public final TextView tvModify;

  @NonNull
  public final View viewEnd;

  @NonNull
  public final View viewStart;

  /**
   * Private so instances come only from bind, which guarantees every argument was found in the
   * same view tree.
   */
  private PopupSleepTimeBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull NumberPickerView npEndHour, @NonNull NumberPickerView npEndMinute,
      @NonNull NumberPickerView npStartHour, @NonNull NumberPickerView npStartMinute,
      @NonNull RelativeLayout relTop, @NonNull TextView tvModify, @NonNull View viewEnd,
      @NonNull View viewStart) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.npEndHour = npEndHour;
    this.npEndMinute = npEndMinute;
    this.npStartHour = npStartHour;
    this.npStartMinute = npStartMinute;
    this.relTop = relTop;
    this.tvModify = tvModify;
    this.viewEnd = viewEnd;
    this.viewStart = viewStart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupSleepTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupSleepTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; attaching is left to the addView below, which
    // needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.popup_sleep_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupSleepTimeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step writes id before searching, so on a break id names the view just searched; for
      // example, if np_start_minute is absent, the four lookups before it succeed and the message
      // names np_start_minute.
      id = R.id.iv_back;
      ImageView ivBack = (ImageView) rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.np_end_hour;
      // The cast requires a NumberPickerView under this id; another widget type fails with a
      // ClassCastException instead of the missing-view message.
      NumberPickerView npEndHour = (NumberPickerView) rootView.findViewById(id);
      if (npEndHour == null) {
        break missingId;
      }

      id = R.id.np_end_minute;
      NumberPickerView npEndMinute = (NumberPickerView) rootView.findViewById(id);
      if (npEndMinute == null) {
        break missingId;
      }

      id = R.id.np_start_hour;
      NumberPickerView npStartHour = (NumberPickerView) rootView.findViewById(id);
      if (npStartHour == null) {
        break missingId;
      }

      id = R.id.np_start_minute;
      NumberPickerView npStartMinute = (NumberPickerView) rootView.findViewById(id);
      if (npStartMinute == null) {
        break missingId;
      }

      id = R.id.rel_top;
      RelativeLayout relTop = (RelativeLayout) rootView.findViewById(id);
      if (relTop == null) {
        break missingId;
      }

      id = R.id.tv_modify;
      TextView tvModify = (TextView) rootView.findViewById(id);
      if (tvModify == null) {
        break missingId;
      }

      id = R.id.view_end;
      // No cast is applied to the plain views, so any widget type under view_end or view_start is
      // accepted.
      View viewEnd = rootView.findViewById(id);
      if (viewEnd == null) {
        break missingId;
      }

      id = R.id.view_start;
      View viewStart = rootView.findViewById(id);
      if (viewStart == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list, since several parameters
      // share the NumberPickerView type and a swap would still compile.
      return new PopupSleepTimeBinding((LinearLayout) rootView, ivBack, npEndHour, npEndMinute,
          npStartHour, npStartMinute, relTop, tvModify, viewEnd, viewStart);
    }
    // Turns the failed numeric id into its resource name so the message shows which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

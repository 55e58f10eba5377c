/*
 * Binds the popup_record_list layout, exposing its back image, a SwipeListView named list and the
 * top bar relTop as typed fields. inflate creates the view tree from the layout and passes it to
 * bind; bind resolves each id in turn and builds the instance only when all three are found,
 * otherwise it throws naming the first absent id.
 */
package com.fenvara.antilost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenvara.antilost.R;
import com.fenvara.antilost.ui.view.SwipeListView;

public final class PopupRecordListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final SwipeListView list;

  @NonNull
  public final RelativeLayout relTop;

  private PopupRecordListBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull SwipeListView list, @NonNull RelativeLayout relTop) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.list = list;
    this.relTop = relTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupRecordListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupRecordListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the root gets proper layout params; attaching is done by hand
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.popup_record_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupRecordListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup overwrites id before searching, so the shared exit after the block knows which
      // id failed.
      id = R.id.iv_back;
      ImageView ivBack = (ImageView) rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.list;
      // The cast requires the view under list to be a SwipeListView; any other widget type fails
      // with a ClassCastException rather than the missing-view error.
      SwipeListView list = (SwipeListView) rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.rel_top;
      RelativeLayout relTop = (RelativeLayout) rootView.findViewById(id);
      if (relTop == null) {
        break missingId;
      }

      return new PopupRecordListBinding((LinearLayout) rootView, ivBack, list, relTop);
    }
    // For example, a layout lacking rel_top reaches here with id set to R.id.rel_top, and the
    // message ends with that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

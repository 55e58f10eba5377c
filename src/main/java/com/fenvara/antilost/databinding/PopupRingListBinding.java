/*
 * Binds the popup_ring_list layout, giving typed fields for its back image, top bar relTop and the
 * ListView ringListView. inflate creates the view tree and hands it to bind, which looks up the
 * three ids in order and returns an instance only when all exist, otherwise throwing with the
 * missing id's resource name.
 */
package com.fenvara.antilost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenvara.antilost.R;

public final class PopupRingListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RelativeLayout relTop;

  @NonNull
  public final ListView ringListView;

  private PopupRingListBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull RelativeLayout relTop, @NonNull ListView ringListView) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.relTop = relTop;
    this.ringListView = ringListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupRingListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupRingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent while passing false keeps layout params from the parent without adding the
    // root twice; the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.popup_ring_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupRingListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order is iv_back, rel_top, ring_listView, and the first null stops the search
      // through the labeled break.
      id = R.id.iv_back;
      ImageView ivBack = (ImageView) rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rel_top;
      RelativeLayout relTop = (RelativeLayout) rootView.findViewById(id);
      if (relTop == null) {
        break missingId;
      }

      id = R.id.ring_listView;
      // A view under ring_listView that is not a ListView fails with a ClassCastException, not the
      // missing-view message.
      ListView ringListView = (ListView) rootView.findViewById(id);
      if (ringListView == null) {
        break missingId;
      }

      // The root itself is cast to LinearLayout, so bind only accepts a tree whose root is that
      // type.
      return new PopupRingListBinding((LinearLayout) rootView, ivBack, relTop, ringListView);
    }
    // Reached only through a break, with id still holding the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

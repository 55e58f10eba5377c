/*
 * Wraps the popup_privacypolicy_1 layout so callers reach its back image and rel1 container
 * through typed fields instead of repeated findViewById calls. Callers either inflate the layout,
 * which builds the tree and then runs bind, or hand an existing tree to bind; bind returns a fully
 * filled instance or throws, so no field is null after construction.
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

public final class PopupPrivacypolicy1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RelativeLayout rel1;

  private PopupPrivacypolicy1Binding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull RelativeLayout rel1) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.rel1 = rel1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupPrivacypolicy1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupPrivacypolicy1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater apply the parent's layout params without
    // attaching; attaching happens below, so parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.popup_privacypolicy_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupPrivacypolicy1Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id keeps the last id looked up, so a break reports exactly the view that was not found.
      id = R.id.iv_back;
      ImageView ivBack = (ImageView) rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rel_1;
      RelativeLayout rel1 = (RelativeLayout) rootView.findViewById(id);
      if (rel1 == null) {
        break missingId;
      }

      return new PopupPrivacypolicy1Binding((LinearLayout) rootView, ivBack, rel1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_introl layout: a LinearLayout root with an ImageView and a RelativeLayout
 * that are looked up by id. The inflate overloads build the tree and hand it to bind. bind fails
 * with the missing view's resource name if either child is absent; otherwise it returns an object
 * holding both children and the root.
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

public final class FragmentIntrolBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIntrol;

  @NonNull
  public final RelativeLayout relTop;

  private FragmentIntrolBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIntrol,
      @NonNull RelativeLayout relTop) {
    this.rootView = rootView;
    this.ivIntrol = ivIntrol;
    this.relTop = relTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntrolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntrolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching, if requested, happens through
    // addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_introl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntrolBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Setting id before each lookup lets the failure branch know which view was absent;
      // iv_introl is checked first, so it is reported if both are missing.
      id = R.id.iv_introl;
      ImageView ivIntrol = rootView.findViewById(id);
      if (ivIntrol == null) {
        break missingId;
      }

      id = R.id.rel_top;
      RelativeLayout relTop = rootView.findViewById(id);
      if (relTop == null) {
        break missingId;
      }

      // The root must be a LinearLayout here, unlike the RelativeLayout roots of the camera and
      // map layouts; any other type throws ClassCastException.
      return new FragmentIntrolBinding((LinearLayout) rootView, ivIntrol, relTop);
    }
    // Reached only when a lookup returned null; the name comes from the id stored before that
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

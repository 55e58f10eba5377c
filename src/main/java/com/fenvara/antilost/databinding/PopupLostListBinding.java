/*
 * Binds the popup_lost_list layout: a LinearLayout root with a back ImageView, a RelativeLayout
 * and a SwipeMenuListView from its library. inflate inflates the layout and passes the root to
 * bind, which requires all three children by id. A missing child stops bind with a
 * NullPointerException naming its resource; otherwise the instance keeps the references and
 * returns the root from getRoot.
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

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fenvara.antilost.R;

public final class PopupLostListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RelativeLayout relTop;

  /**
   * Uses the same swipe_listView id as the device fragment, but each binding searches only its own
   * root, so the two lists stay separate.
   */
  @NonNull
  public final SwipeMenuListView swipeListView;

  private PopupLostListBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull RelativeLayout relTop, @NonNull SwipeMenuListView swipeListView) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.relTop = relTop;
    this.swipeListView = swipeListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupLostListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupLostListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; when attachToParent is true the parent must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.popup_lost_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupLostListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Storing id before each lookup lets a break report the exact view that was missing, checked
      // in the order iv_back, rel_top, swipe_listView.
      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rel_top;
      RelativeLayout relTop = rootView.findViewById(id);
      if (relTop == null) {
        break missingId;
      }

      id = R.id.swipe_listView;
      SwipeMenuListView swipeListView = rootView.findViewById(id);
      if (swipeListView == null) {
        break missingId;
      }

      // The root cast runs last, so a root that is not a LinearLayout throws ClassCastException
      // only after all lookups succeed.
      return new PopupLostListBinding((LinearLayout) rootView, ivBack, relTop, swipeListView);
    }
    // Only a break reaches here; getResourceName turns the stored id into a name, for example one
    // ending in :id/swipe_listView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

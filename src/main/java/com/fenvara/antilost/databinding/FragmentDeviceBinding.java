/*
 * Wraps the fragment_device layout, giving direct access to a scan image, a top bar, a
 * SmartRefreshLayout and a SwipeMenuListView from their libraries. A caller gets an instance from
 * inflate, which inflates and then calls bind, or from bind on a view it already has. bind
 * confirms that all four children exist before it constructs the object. The root itself is
 * exposed through getRoot.
 */
package com.fenvara.antilost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fenvara.antilost.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class FragmentDeviceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final RelativeLayout relTop;

  @NonNull
  public final SmartRefreshLayout smartRefreshHealth;

  @NonNull
  public final SwipeMenuListView swipeListView;

  private FragmentDeviceBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivScan,
      @NonNull RelativeLayout relTop, @NonNull SmartRefreshLayout smartRefreshHealth,
      @NonNull SwipeMenuListView swipeListView) {
    this.rootView = rootView;
    this.ivScan = ivScan;
    this.relTop = relTop;
    this.smartRefreshHealth = smartRefreshHealth;
    this.swipeListView = swipeListView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly. A parent is used only for layout params and, when
    // attachToParent is true, for the explicit addView, which needs it to be non-null.
    View root = inflater.inflate(R.layout.fragment_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The id is stored before each lookup so a break leaves it pointing at the view that was
      // missing.
      id = R.id.iv_scan;
      ImageView ivScan = rootView.findViewById(id);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.rel_top;
      RelativeLayout relTop = rootView.findViewById(id);
      if (relTop == null) {
        break missingId;
      }

      id = R.id.smart_refresh_health;
      SmartRefreshLayout smartRefreshHealth = rootView.findViewById(id);
      if (smartRefreshHealth == null) {
        break missingId;
      }

      // Looked up from the root, not from smartRefreshHealth, so the list is found wherever it
      // sits in the tree.
      id = R.id.swipe_listView;
      SwipeMenuListView swipeListView = rootView.findViewById(id);
      if (swipeListView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; any other root type throws
      // ClassCastException after all lookups succeed.
      return new FragmentDeviceBinding((RelativeLayout) rootView, ivScan, relTop,
          smartRefreshHealth, swipeListView);
    }
    // Only a missing view reaches this point. The message carries the resource name of the first
    // absent id, for example one ending in :id/rel_top if the scan image exists but the top bar
    // does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the activity_main layout, so callers reach the bottom
 * navigation bar and the content frame without repeated lookups. Both inflate overloads build the
 * view tree and hand its root to bind. bind finds each required child by id and builds the
 * binding, and it also works on a tree inflated elsewhere. Fields are final, and getRoot returns
 * the top RelativeLayout.
 */
package com.fenvara.antilost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fenvara.antilost.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BottomNavigationView bnvHomeBottomBar;

  @NonNull
  public final FrameLayout fragmentContent;

  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull BottomNavigationView bnvHomeBottomBar, @NonNull FrameLayout fragmentContent) {
    this.rootView = rootView;
    this.bnvHomeBottomBar = bnvHomeBottomBar;
    this.fragmentContent = fragmentContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so parent only supplies layout parameters and
    // attaching happens below. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bnv_home_bottom_bar;
      BottomNavigationView bnvHomeBottomBar = (BottomNavigationView) rootView.findViewById(id);
      if (bnvHomeBottomBar == null) {
        break missingId;
      }

      id = R.id.fragment_content;
      FrameLayout fragmentContent = (FrameLayout) rootView.findViewById(id);
      if (fragmentContent == null) {
        break missingId;
      }

      return new ActivityMainBinding((RelativeLayout) rootView, bnvHomeBottomBar, fragmentContent);
    }
    // id holds the last id tried, so the message names the view whose lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

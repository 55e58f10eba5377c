/*
 * Binds the adapter_record_item layout, whose top view is a LinearLayout, to a date title, a state
 * text, a right-hand container with its text, a left container and a plain view. inflate builds
 * the tree unattached, adds it to the parent on request, and hands the root to bind. bind resolves
 * six required ids in order and throws on the first missing one. getRoot is typed LinearLayout to
 * match that root.
 */
package com.fenvara.antilost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenvara.antilost.R;

public final class AdapterRecordItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateTitle;

  @NonNull
  public final RelativeLayout itemRight;

  @NonNull
  public final TextView itemRightTxt;

  @NonNull
  public final RelativeLayout leftView;

  @NonNull
  public final TextView stateTv;

  @NonNull
  public final View view1;

  private AdapterRecordItemBinding(@NonNull LinearLayout rootView, @NonNull TextView dateTitle,
      @NonNull RelativeLayout itemRight, @NonNull TextView itemRightTxt,
      @NonNull RelativeLayout leftView, @NonNull TextView stateTv, @NonNull View view1) {
    this.rootView = rootView;
    this.dateTitle = dateTitle;
    this.itemRight = itemRight;
    this.itemRightTxt = itemRightTxt;
    this.leftView = leftView;
    this.stateTv = stateTv;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterRecordItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterRecordItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_record_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterRecordItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.date_title;
      TextView dateTitle = (TextView) rootView.findViewById(id);
      if (dateTitle == null) {
        break missingId;
      }

      id = R.id.item_right;
      RelativeLayout itemRight = (RelativeLayout) rootView.findViewById(id);
      if (itemRight == null) {
        break missingId;
      }

      id = R.id.item_right_txt;
      TextView itemRightTxt = (TextView) rootView.findViewById(id);
      if (itemRightTxt == null) {
        break missingId;
      }

      id = R.id.left_view;
      RelativeLayout leftView = (RelativeLayout) rootView.findViewById(id);
      if (leftView == null) {
        break missingId;
      }

      id = R.id.state_tv;
      TextView stateTv = (TextView) rootView.findViewById(id);
      if (stateTv == null) {
        break missingId;
      }

      id = R.id.view1;
      // view1 is kept as a plain View with no cast, so the element with id view1 may be of any
      // view type.
      View view1 = rootView.findViewById(id);
      if (view1 == null) {
        break missingId;
      }

      // Each child cast above must match the type of its layout element; for example, item_right
      // must be a RelativeLayout or subclass.
      return new AdapterRecordItemBinding((LinearLayout) rootView, dateTitle, itemRight,
          itemRightTxt, leftView, stateTv, view1);
    }
    // The thrown message is the text Missing required view with ID: followed by the full resource
    // name of the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the dialog_permission layout to final typed fields: a LinearLayout root holding a
 * MyGridView, a close text and two tip texts. inflate builds the tree unattached, adds it to the
 * parent when asked, and calls bind. bind resolves four required ids in order and throws naming
 * the first that is missing.
 */
package com.fenvara.antilost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenvara.antilost.R;
import com.fenvara.antilost.ui.view.MyGridView;

public final class DialogPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The lookup below casts to MyGridView, so the layout element must be that class or a subclass.
   */
  @NonNull
  public final MyGridView permissionGridView;

  @NonNull
  public final TextView tvClose;

  @NonNull
  public final TextView tvTipsContent;

  @NonNull
  public final TextView tvTipsTitle;

  private DialogPermissionBinding(@NonNull LinearLayout rootView,
      @NonNull MyGridView permissionGridView, @NonNull TextView tvClose,
      @NonNull TextView tvTipsContent, @NonNull TextView tvTipsTitle) {
    this.rootView = rootView;
    this.permissionGridView = permissionGridView;
    this.tvClose = tvClose;
    this.tvTipsContent = tvTipsContent;
    this.tvTipsTitle = tvTipsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a null parent, as from the one-argument inflate, root layout attributes that need a
    // parent to build layout parameters are not applied.
    View root = inflater.inflate(R.layout.dialog_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.permission_gridView;
      MyGridView permissionGridView = (MyGridView) rootView.findViewById(id);
      if (permissionGridView == null) {
        break missingId;
      }

      id = R.id.tv_close;
      TextView tvClose = (TextView) rootView.findViewById(id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tv_tips_content;
      TextView tvTipsContent = (TextView) rootView.findViewById(id);
      if (tvTipsContent == null) {
        break missingId;
      }

      id = R.id.tv_tips_title;
      TextView tvTipsTitle = (TextView) rootView.findViewById(id);
      if (tvTipsTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all four children are found.
      return new DialogPermissionBinding((LinearLayout) rootView, permissionGridView, tvClose,
          tvTipsContent, tvTipsTitle);
    }
    // For example, a layout lacking tv_close fails at the second lookup and reports that id;
    // tv_tips_content and tv_tips_title are then not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

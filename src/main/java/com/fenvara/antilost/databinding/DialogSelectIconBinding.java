/*
 * Holds direct references to the views of the dialog_select_icon layout so callers can reach them
 * without repeated lookups. A caller either inflates the layout through one of the two inflate
 * methods, which both end in bind, or passes an already inflated root straight to bind. bind
 * checks that each listed child id exists under the root and fails at once with the missing
 * resource name. The resulting instance only keeps the references and returns the root from
 * getRoot.
 */
package com.fenvara.antilost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenvara.antilost.R;

public final class DialogSelectIconBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the same object as rootView, because bind takes it from the root itself rather than
   * from a child lookup.
   */
  @NonNull
  public final RelativeLayout dialogView;

  @NonNull
  public final RelativeLayout rel1;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvRestorePictures;

  @NonNull
  public final TextView tvSelectPictures;

  @NonNull
  public final TextView tvTakePictures;

  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  private DialogSelectIconBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogView, @NonNull RelativeLayout rel1, @NonNull TextView tvCancel,
      @NonNull TextView tvRestorePictures, @NonNull TextView tvSelectPictures,
      @NonNull TextView tvTakePictures, @NonNull View view1, @NonNull View view2,
      @NonNull View view3) {
    this.rootView = rootView;
    this.dialogView = dialogView;
    this.rel1 = rel1;
    this.tvCancel = tvCancel;
    this.tvRestorePictures = tvRestorePictures;
    this.tvSelectPictures = tvSelectPictures;
    this.tvTakePictures = tvTakePictures;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the returned root is unattached and the caller must
    // add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and added afterwards; passing parent still lets the
    // inflater build layout params from it. With attachToParent true, parent must be non-null or
    // the addView call throws.
    View root = inflater.inflate(R.layout.dialog_select_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectIconBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException instead of the missing-id error.
      RelativeLayout dialogView = (RelativeLayout) rootView;

      // Each step stores the id before the lookup so that, after a break, id still names the
      // absent view. Lookups run in this order, so if both tv_cancel and view_3 are missing the
      // error names tv_cancel.
      id = R.id.rel_1;
      RelativeLayout rel1 = rootView.findViewById(id);
      if (rel1 == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_restore_pictures;
      TextView tvRestorePictures = rootView.findViewById(id);
      if (tvRestorePictures == null) {
        break missingId;
      }

      id = R.id.tv_select_pictures;
      TextView tvSelectPictures = rootView.findViewById(id);
      if (tvSelectPictures == null) {
        break missingId;
      }

      id = R.id.tv_take_pictures;
      TextView tvTakePictures = rootView.findViewById(id);
      if (tvTakePictures == null) {
        break missingId;
      }

      id = R.id.view_1;
      View view1 = rootView.findViewById(id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view_2;
      View view2 = rootView.findViewById(id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view_3;
      View view3 = rootView.findViewById(id);
      if (view3 == null) {
        break missingId;
      }

      return new DialogSelectIconBinding((RelativeLayout) rootView, dialogView, rel1, tvCancel,
          tvRestorePictures, tvSelectPictures, tvTakePictures, view1, view2, view3);
    }
    // Reached only through a break. getResourceName turns the int into a package:type/entry name,
    // for example one ending in :id/rel_1, and the message carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

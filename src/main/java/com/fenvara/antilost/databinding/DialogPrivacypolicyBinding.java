/*
 * Binds the dialog_privacypolicy layout, a RelativeLayout root with a title, cancel and confirm
 * texts, texts named for the privacy policy and user agreement, and several containers and plain
 * texts. inflate builds the tree unattached, adds it to the parent if asked, and calls bind. bind
 * takes dialogView straight from the root, then resolves ten required ids in a fixed order. It
 * throws naming the first one that is absent. Every field is final and set once in the private
 * constructor.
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

public final class DialogPrivacypolicyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * dialogView and rootView refer to the same view object, because bind assigns the root itself to
   * both.
   */
  @NonNull
  public final RelativeLayout dialogView;

  @NonNull
  public final LinearLayout ll1;

  @NonNull
  public final RelativeLayout rel1;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvPrivacypolicy;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUseragreement;

  /**
   * view1 is a plain View, and its element in the layout carries the id view_1, not view1.
   */
  @NonNull
  public final View view1;

  private DialogPrivacypolicyBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogView, @NonNull LinearLayout ll1,
      @NonNull RelativeLayout rel1, @NonNull TextView tv1, @NonNull TextView tv3,
      @NonNull TextView tvCancel, @NonNull TextView tvConfirm, @NonNull TextView tvPrivacypolicy,
      @NonNull TextView tvTitle, @NonNull TextView tvUseragreement, @NonNull View view1) {
    this.rootView = rootView;
    this.dialogView = dialogView;
    this.ll1 = ll1;
    this.rel1 = rel1;
    this.tv1 = tv1;
    this.tv3 = tv3;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvPrivacypolicy = tvPrivacypolicy;
    this.tvTitle = tvTitle;
    this.tvUseragreement = tvUseragreement;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacypolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacypolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_privacypolicy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacypolicyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException before any missing id can be reported.
      RelativeLayout dialogView = (RelativeLayout) rootView;

      id = R.id.ll_1;
      LinearLayout ll1 = (LinearLayout) rootView.findViewById(id);
      if (ll1 == null) {
        break missingId;
      }

      id = R.id.rel_1;
      RelativeLayout rel1 = (RelativeLayout) rootView.findViewById(id);
      if (rel1 == null) {
        break missingId;
      }

      id = R.id.tv_1;
      TextView tv1 = (TextView) rootView.findViewById(id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv_3;
      TextView tv3 = (TextView) rootView.findViewById(id);
      if (tv3 == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = (TextView) rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = (TextView) rootView.findViewById(id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_privacypolicy;
      TextView tvPrivacypolicy = (TextView) rootView.findViewById(id);
      if (tvPrivacypolicy == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_useragreement;
      TextView tvUseragreement = (TextView) rootView.findViewById(id);
      if (tvUseragreement == null) {
        break missingId;
      }

      id = R.id.view_1;
      // No cast is applied, so view_1 may be any view type.
      View view1 = rootView.findViewById(id);
      if (view1 == null) {
        break missingId;
      }

      // The ten children and dialogView are passed by position after the root. They must stay in
      // the constructor's parameter order, or fields of the same type would silently swap.
      return new DialogPrivacypolicyBinding((RelativeLayout) rootView, dialogView, ll1, rel1, tv1,
          tv3, tvCancel, tvConfirm, tvPrivacypolicy, tvTitle, tvUseragreement, view1);
    }
    // id is declared outside the labeled block so this line can still read the last id tried. For
    // a layout without tv_confirm, five lookups succeed and the sixth, tv_confirm, is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

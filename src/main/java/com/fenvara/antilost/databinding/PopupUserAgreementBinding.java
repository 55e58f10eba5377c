/*
 * Binds the popup_user_agreement layout, whose root is a RelativeLayout, exposing ivBack, llFq1,
 * relTopTitle, relUser, tit and titleTv as typed fields. inflate builds the view tree and calls
 * bind, which looks up five ids in order and takes relUser from the root itself; an instance is
 * returned only when every lookup succeeds, otherwise the first absent id is named in a
 * NullPointerException.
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

public final class PopupUserAgreementBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Unlike the other popups, ivBack here is a TextView, and bind casts it as such.
   */
  @NonNull
  public final TextView ivBack;

  @NonNull
  public final LinearLayout llFq1;

  @NonNull
  public final RelativeLayout relTopTitle;

  /**
   * Holds the same object as rootView, since bind takes it from the root without a lookup.
   */
  @NonNull
  public final RelativeLayout relUser;

  @NonNull
  public final TextView tit;

  @NonNull
  public final TextView titleTv;

  private PopupUserAgreementBinding(@NonNull RelativeLayout rootView, @NonNull TextView ivBack,
      @NonNull LinearLayout llFq1, @NonNull RelativeLayout relTopTitle,
      @NonNull RelativeLayout relUser, @NonNull TextView tit, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.llFq1 = llFq1;
    this.relTopTitle = relTopTitle;
    this.relUser = relUser;
    this.tit = tit;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupUserAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupUserAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below so the root still gets the parent's layout params;
    // parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.popup_user_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupUserAgreementBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is overwritten before each search, so a break reports the view whose lookup just
      // failed.
      id = R.id.iv_back;
      TextView ivBack = (TextView) rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_fq1;
      LinearLayout llFq1 = (LinearLayout) rootView.findViewById(id);
      if (llFq1 == null) {
        break missingId;
      }

      id = R.id.rel_top_title;
      RelativeLayout relTopTitle = (RelativeLayout) rootView.findViewById(id);
      if (relTopTitle == null) {
        break missingId;
      }

      // The root layout itself is the rel_user view
      RelativeLayout relUser = (RelativeLayout) rootView;

      // Because relUser needs no lookup, no step before this one can fail on rel_user, and a
      // missing tit or title_tv is reported by its own id.
      id = R.id.tit;
      TextView tit = (TextView) rootView.findViewById(id);
      if (tit == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = (TextView) rootView.findViewById(id);
      if (titleTv == null) {
        break missingId;
      }

      return new PopupUserAgreementBinding((RelativeLayout) rootView, ivBack, llFq1, relTopTitle,
          relUser, tit, titleTv);
    }
    // Reached only through a break; for example, a tree without title_tv gets here with id set to
    // R.id.title_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

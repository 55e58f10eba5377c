/*
 * Binds the fragment_setting layout: a LinearLayout root with twelve required children. These
 * include three SwitchButton toggles from the app's ui.view package, six RelativeLayout rows, one
 * ImageView and two TextViews. inflate creates the tree and calls bind, which looks each child up
 * by id in field order and throws NullPointerException naming the first one absent. The resulting
 * object holds those references and returns the root from getRoot; nothing else is computed or
 * cached.
 */
package com.fenvara.antilost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenvara.antilost.R;
import com.fenvara.antilost.ui.view.SwitchButton;

public final class FragmentSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivRecord;

  /**
   * Declared and looked up as a TextView, so the iv_version entry in the layout must be a TextView
   * or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView ivVersion;

  @NonNull
  public final RelativeLayout relLing;

  @NonNull
  public final RelativeLayout relPpy;

  @NonNull
  public final RelativeLayout relRecord;

  @NonNull
  public final RelativeLayout relSleep;

  @NonNull
  public final RelativeLayout relTop;

  @NonNull
  public final RelativeLayout relUserAgreement;

  /**
   * Each of the three toggles is looked up on its own, so if any one is absent from the layout,
   * binding of the whole screen fails.
   */
  @NonNull
  public final SwitchButton tbRecord;

  @NonNull
  public final SwitchButton tbSleep;

  @NonNull
  public final SwitchButton tbWifi;

  @NonNull
  public final TextView tvSleep;

  private FragmentSettingBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivRecord,
      @NonNull TextView ivVersion, @NonNull RelativeLayout relLing, @NonNull RelativeLayout relPpy,
      @NonNull RelativeLayout relRecord, @NonNull RelativeLayout relSleep,
      @NonNull RelativeLayout relTop, @NonNull RelativeLayout relUserAgreement,
      @NonNull SwitchButton tbRecord, @NonNull SwitchButton tbSleep, @NonNull SwitchButton tbWifi,
      @NonNull TextView tvSleep) {
    this.rootView = rootView;
    this.ivRecord = ivRecord;
    this.ivVersion = ivVersion;
    this.relLing = relLing;
    this.relPpy = relPpy;
    this.relRecord = relRecord;
    this.relSleep = relSleep;
    this.relTop = relTop;
    this.relUserAgreement = relUserAgreement;
    this.tbRecord = tbRecord;
    this.tbSleep = tbSleep;
    this.tbWifi = tbWifi;
    this.tvSleep = tvSleep;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root comes back unattached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached. When attachToParent is true, parent must be non-null for the
    // addView call.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups follow field order from iv_record to tv_sleep. If rel_sleep and tb_wifi are both
      // missing, the break happens at rel_sleep and only that name is reported.
      id = R.id.iv_record;
      ImageView ivRecord = rootView.findViewById(id);
      if (ivRecord == null) {
        break missingId;
      }

      id = R.id.iv_version;
      TextView ivVersion = rootView.findViewById(id);
      if (ivVersion == null) {
        break missingId;
      }

      id = R.id.rel_ling;
      RelativeLayout relLing = rootView.findViewById(id);
      if (relLing == null) {
        break missingId;
      }

      id = R.id.rel_ppy;
      RelativeLayout relPpy = rootView.findViewById(id);
      if (relPpy == null) {
        break missingId;
      }

      id = R.id.rel_record;
      RelativeLayout relRecord = rootView.findViewById(id);
      if (relRecord == null) {
        break missingId;
      }

      id = R.id.rel_sleep;
      RelativeLayout relSleep = rootView.findViewById(id);
      if (relSleep == null) {
        break missingId;
      }

      // The rel_top id name also appears in other layouts here, but the search is confined to this
      // root, so a view with that id elsewhere in the window is not picked up.
      id = R.id.rel_top;
      RelativeLayout relTop = rootView.findViewById(id);
      if (relTop == null) {
        break missingId;
      }

      id = R.id.rel_user_agreement;
      RelativeLayout relUserAgreement = rootView.findViewById(id);
      if (relUserAgreement == null) {
        break missingId;
      }

      id = R.id.tb_record;
      SwitchButton tbRecord = rootView.findViewById(id);
      if (tbRecord == null) {
        break missingId;
      }

      id = R.id.tb_sleep;
      SwitchButton tbSleep = rootView.findViewById(id);
      if (tbSleep == null) {
        break missingId;
      }

      id = R.id.tb_wifi;
      SwitchButton tbWifi = rootView.findViewById(id);
      if (tbWifi == null) {
        break missingId;
      }

      id = R.id.tv_sleep;
      TextView tvSleep = rootView.findViewById(id);
      if (tvSleep == null) {
        break missingId;
      }

      // The root cast comes after all twelve lookups; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new FragmentSettingBinding((LinearLayout) rootView, ivRecord, ivVersion, relLing,
          relPpy, relRecord, relSleep, relTop, relUserAgreement, tbRecord, tbSleep, tbWifi,
          tvSleep);
    }
    // For a missing tv_sleep, the recorded id resolves to a name ending in :id/tv_sleep, which is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

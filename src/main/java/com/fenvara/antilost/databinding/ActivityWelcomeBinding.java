/*
 * Wraps the activity_welcome layout, giving typed access to its image, its two text views and its
 * top-level container. Inflation goes through the three-argument inflate, which inflates the
 * layout without attaching, adds it to the parent if asked, then calls bind to resolve children by
 * id. bind stops at the first missing id and throws, so a returned binding has every field set.
 */
package com.fenvara.antilost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenvara.antilost.R;

public final class ActivityWelcomeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final RelativeLayout relBg;

  @NonNull
  public final TextView tvJump;

  @NonNull
  public final TextView tvVision;

  private ActivityWelcomeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView iv,
      @NonNull RelativeLayout relBg, @NonNull TextView tvJump, @NonNull TextView tvVision) {
    this.rootView = rootView;
    this.iv = iv;
    this.relBg = relBg;
    this.tvJump = tvJump;
    this.tvVision = tvVision;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv;
      ImageView iv = (ImageView) rootView.findViewById(id);
      if (iv == null) {
        break missingId;
      }

      // relBg is not looked up: it is the root view itself cast to RelativeLayout. relBg and
      // rootView are therefore one object, and a root of another type throws ClassCastException
      // here.
      RelativeLayout relBg = (RelativeLayout) rootView;

      id = R.id.tv_jump;
      TextView tvJump = (TextView) rootView.findViewById(id);
      if (tvJump == null) {
        break missingId;
      }

      id = R.id.tv_vision;
      TextView tvVision = (TextView) rootView.findViewById(id);
      if (tvVision == null) {
        break missingId;
      }

      return new ActivityWelcomeBinding((RelativeLayout) rootView, iv, relBg, tvJump, tvVision);
    }
    // The reported name comes from the id assigned just before the failed lookup. For example, a
    // layout without tv_jump reports that id, and tv_vision is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

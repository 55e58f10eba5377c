/*
 * Binds the fragment_camera layout: a RelativeLayout root holding a SurfaceView, three ImageViews
 * and a nested RelativeLayout, each exposed as a final field. inflate builds the view tree and
 * delegates to bind. bind looks up each child by id in a fixed order and throws
 * NullPointerException naming the first id it cannot find. getRoot returns the same root that bind
 * received.
 */
package com.fenvara.antilost.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenvara.antilost.R;

public final class FragmentCameraBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final ImageView ivTake;

  @NonNull
  public final ImageView ivTurn;

  /**
   * Same object as the root: bind assigns it by casting rootView, so this field can never cause a
   * missing-id failure.
   */
  @NonNull
  public final RelativeLayout relFragment;

  @NonNull
  public final RelativeLayout relSelect;

  @NonNull
  public final SurfaceView svSurfaceView;

  private FragmentCameraBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivPreview,
      @NonNull ImageView ivTake, @NonNull ImageView ivTurn, @NonNull RelativeLayout relFragment,
      @NonNull RelativeLayout relSelect, @NonNull SurfaceView svSurfaceView) {
    this.rootView = rootView;
    this.ivPreview = ivPreview;
    this.ivTake = ivTake;
    this.ivTurn = ivTurn;
    this.relFragment = relFragment;
    this.relSelect = relSelect;
    this.svSurfaceView = svSurfaceView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand only when requested; with attachToParent true, a null
    // parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each lookup searches rootView and its descendants. Each one records its id first so the
      // failure branch can report it.
      id = R.id.iv_preview;
      ImageView ivPreview = rootView.findViewById(id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.iv_take;
      ImageView ivTake = rootView.findViewById(id);
      if (ivTake == null) {
        break missingId;
      }

      id = R.id.iv_turn;
      ImageView ivTurn = rootView.findViewById(id);
      if (ivTurn == null) {
        break missingId;
      }

      // Taken from the root instead of a lookup; a root of another type throws ClassCastException
      // here, after the three image lookups have passed.
      RelativeLayout relFragment = (RelativeLayout) rootView;

      id = R.id.rel_select;
      RelativeLayout relSelect = rootView.findViewById(id);
      if (relSelect == null) {
        break missingId;
      }

      id = R.id.sv_surfaceView;
      SurfaceView svSurfaceView = rootView.findViewById(id);
      if (svSurfaceView == null) {
        break missingId;
      }

      return new FragmentCameraBinding((RelativeLayout) rootView, ivPreview, ivTake, ivTurn,
          relFragment, relSelect, svSurfaceView);
    }
    // Converts the recorded id into its resource name, such as one ending in :id/sv_surfaceView
    // when only the surface view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_gaode_map layout, exposing a TextureMapView from the com.amap maps library,
 * an ImageView and a TextView under a RelativeLayout root. inflate produces the view tree and
 * passes it to bind. bind requires all three children by id and throws with the resource name of
 * the first missing one. Otherwise the constructed object simply keeps the references.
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

import com.amap.api.maps.TextureMapView;
import com.fenvara.antilost.R;

public final class FragmentGaodeMapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextureMapView aMap;

  @NonNull
  public final ImageView ivMyLoc;

  @NonNull
  public final TextView tvLost;

  private FragmentGaodeMapBinding(@NonNull RelativeLayout rootView, @NonNull TextureMapView aMap,
      @NonNull ImageView ivMyLoc, @NonNull TextView tvLost) {
    this.rootView = rootView;
    this.aMap = aMap;
    this.ivMyLoc = ivMyLoc;
    this.tvLost = tvLost;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGaodeMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGaodeMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; the optional addView follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_gaode_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGaodeMapBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run aMap, then iv_my_loc, then tv_lost, so if both the map and tv_lost are missing
      // the error names aMap.
      id = R.id.aMap;
      TextureMapView aMap = rootView.findViewById(id);
      if (aMap == null) {
        break missingId;
      }

      id = R.id.iv_my_loc;
      ImageView ivMyLoc = rootView.findViewById(id);
      if (ivMyLoc == null) {
        break missingId;
      }

      id = R.id.tv_lost;
      TextView tvLost = rootView.findViewById(id);
      if (tvLost == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a RelativeLayout fails with
      // ClassCastException only after every child was found.
      return new FragmentGaodeMapBinding((RelativeLayout) rootView, aMap, ivMyLoc, tvLost);
    }
    // id still holds the value set just before the failed lookup; getResourceName maps it to a
    // name ending in, for example, :id/tv_lost.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

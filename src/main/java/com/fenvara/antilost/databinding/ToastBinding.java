/*
 * Binds the toast layout, exposing its root as container and the txtToast text view. inflate
 * builds the view tree and calls bind, which takes container straight from the root and looks up
 * only txt_toast, so that id is the only one that can be reported missing.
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

public final class ToastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, since bind assigns it from the root without a lookup.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView txtToast;

  private ToastBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView txtToast) {
    this.rootView = rootView;
    this.container = container;
    this.txtToast = txtToast;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent supplies layout params only; the root is attached by the addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root layout itself is the container view
      LinearLayout container = (LinearLayout) rootView;

      // This is the only lookup, so id is always R.id.txt_toast when the block is left through a
      // break.
      id = R.id.txt_toast;
      TextView txtToast = (TextView) rootView.findViewById(id);
      if (txtToast == null) {
        break missingId;
      }

      return new ToastBinding((LinearLayout) rootView, container, txtToast);
    }
    // getResourceName turns the id into its readable name, so the message names txt_toast.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Full-screen focusable popup that shows the privacy policy layout; its back button runs the
 * listener passed in, so closing the window or doing anything else is left to the caller.
 */
package com.fenvara.antilost.ui.popupWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenvara.antilost.R;

public class PrivacyPolicyPopupWindows extends PopupWindow {
    private View.OnClickListener onClickListener;

    private View root;

    public PrivacyPolicyPopupWindows(Activity activity, View.OnClickListener onClickListener) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = inflater.inflate(R.layout.popup_privacypolicy_1, null);
        this.onClickListener = onClickListener;
        // The listener is stored before this call because initView attaches it to the back button.
        initWindow();
        initView();
    }

    private void initView(){
        root.findViewById(R.id.iv_back).setOnClickListener(onClickListener);
    }

    private void initWindow() {
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(868686));
    }

}

/*
 * Full-screen, focusable popup showing the user agreement layout, whose back button runs the
 * listener supplied by the caller.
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

public class UserAgreementPopupWindows extends PopupWindow {
    private View root;//布局

    private View.OnClickListener onClickListener;


    public UserAgreementPopupWindows(Activity mContext,View.OnClickListener onClickListener) {
        super(mContext);
        // Inflated with no parent, so the popup's own MATCH_PARENT size governs the root.
        root = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_user_agreement, null);
        this.onClickListener = onClickListener;

        initWindow();
        initView();
    }

    private void initView() {
        // The popup does not dismiss itself here; closing on back is left to the caller's
        // listener.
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

/*
 * A Dialog that shows a caller-supplied layout docked to the bottom of the screen at full width,
 * styled by R.style.bottom_dialog. The constructor only records the layout and the ids to watch.
 * onCreate inflates the layout and registers this dialog as the click listener of each listed
 * view. onClick forwards the dialog and the clicked view to the single listener set through
 * setOnBottomItemClickListener.
 */
package com.fenvara.antilost.ui.dialog.item;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fenvara.antilost.R;

/**
 * 底部全宽显示的自定义布局对话框, 点击 listenedItems 中的控件时转给 OnBottomItemClickListener
 */
public class BottomDialog extends Dialog implements View.OnClickListener {
    private int layoutResID;
    private int[] listenedItems;
    private OnBottomItemClickListener listener;

    public BottomDialog(Context context, int layoutResID, int[] listenedItems) {
        super(context, R.style.bottom_dialog);
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //底部显示, 宽度铺满
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setContentView(layoutResID);
        // The width fills the screen, and WRAP_CONTENT leaves the height to the inflated layout.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置点击事件监听者
        for (int id : listenedItems) {
            // Every id in listenedItems must exist in layoutResID, because findViewById returns
            // null for a missing id and this call would then throw.
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * @interface OnBottomItemClickListener  自定义布局监听器
     */
    public interface OnBottomItemClickListener {
        void OnBottomItemClick(BottomDialog dialog, View view);
    }

    public void setOnBottomItemClickListener(OnBottomItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // There is no null check, so a listener must be set before any listed view can be clicked.
        listener.OnBottomItemClick(this, v);
    }
}

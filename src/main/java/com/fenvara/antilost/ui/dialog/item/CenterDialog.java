/*
 * A Dialog centred on screen that shows a caller-supplied layout with the R.style.center_dialog
 * style. Construction only stores the layout and the ids. onCreate sets the gravity, inflates the
 * layout and makes the dialog the click listener of each listed view. onClick then passes the
 * dialog and the clicked view to the listener.
 */
package com.fenvara.antilost.ui.dialog.item;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.fenvara.antilost.R;

/**
 * 居中显示的自定义布局对话框, 点击 listenedItems 中的控件时转给 OnCenterItemClickListener
 */
public class CenterDialog extends Dialog implements View.OnClickListener {
    private int layoutResID;
    private int[] listenedItems;
    private OnCenterItemClickListener listener;

    public CenterDialog(Context context, int layoutResID, int[] listenedItems) {
        super(context, R.style.center_dialog);
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //居中显示
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Unlike BottomDialog, the window size is not set here, so the style and the layout decide
        // it.
        setContentView(layoutResID);
        // 设置点击事件监听者
        for (int id : listenedItems) {
            // Each id must be present in layoutResID, or findViewById gives null and this call
            // throws.
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * @interface OnCenterItemClickListener  自定义布局监听器
     */
    public interface OnCenterItemClickListener {
        void OnCenterItemClick(CenterDialog dialog, View view);
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // setOnCenterItemClickListener must have been called before the first click.
        listener.OnCenterItemClick(this, v);
    }
}

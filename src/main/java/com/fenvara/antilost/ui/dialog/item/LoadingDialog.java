/*
 * Shows a centered dialog, built from a caller-given layout, that back and outside touches cannot
 * dismiss. onCreate inflates the layout, keeps its tipTextView for updateText, and sends clicks on
 * each listed view id to one OnCenterItemClickListener along with the dialog itself.
 */
package com.fenvara.antilost.ui.dialog.item;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenvara.antilost.R;

public class LoadingDialog extends Dialog implements View.OnClickListener {
    private int layoutResID;
    private int[] listenedItems;
    private Activity context;
    private OnCenterItemClickListener listener;
    private TextView tv_msg;

    /**
     * Each id in listenedItems must exist in layoutResID, because onCreate looks each one up and
     * attaches this dialog as its click listener; an empty array leaves nothing clickable.
     */
    public LoadingDialog(Activity context, int layoutResID, int[] listenedItems) {
        super(context, R.style.loading_dialog);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //居中显示
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setContentView(layoutResID);
        tv_msg = findViewById(R.id.tipTextView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // 设置点击事件监听者
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }

    }

    public void updateText(String text) {
        // Text changes are ignored while the dialog is hidden or before onCreate has found
        // tipTextView.
        if (isShowing() && tv_msg != null) {
            tv_msg.setText(text);
        }
    }

    /**
     * @interface OnCenterItemClickListener  自定义布局监听器
     */
    public interface OnCenterItemClickListener {
        void OnCenterItemClick(LoadingDialog dialog, View view);
    }

    /**
     * Set this before any listed view can be clicked, because onClick calls it directly.
     */
    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.OnCenterItemClick(this, v);
    }
}

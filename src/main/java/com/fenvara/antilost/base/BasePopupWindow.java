/*
 * Base for full-screen, focusable popups owned by MainActivity. The constructor inflates the given
 * layout, allows drawing past the screen edges and makes the layout the content view. It then
 * calls the subclass's initView to find views and attach listeners.
 */
package com.fenvara.antilost.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenvara.antilost.ui.activity.MainActivity;

public abstract class BasePopupWindow extends PopupWindow {
    private MainActivity mainActivity;
    private View rootView;

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param id      布局资源ID
     */
    public BasePopupWindow(MainActivity context, int id) {
        // initView runs inside this constructor, before a subclass's own field initializers and
        // constructor body, so it must not rely on fields that the subclass sets itself.
        super(context);
        this.mainActivity = context;
        this.rootView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, null);

        // 允许窗口超出屏幕边界
        setClippingEnabled(false);

        // 初始化PopupWindow
        initWindow();
        // 初始化控件
        initView();
    }

    /**
     * Sizes the window to MATCH_PARENT in both directions, makes it focusable and sets a
     * background drawable.
     */
    private void initWindow() {
        // 设置view
        setContentView(rootView);
        // 设置弹出窗体宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体高度
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体允许获取焦点
        setFocusable(true);
        // 实例化一个ColorDrawable（alpha为0，透明）
        ColorDrawable dw = new ColorDrawable(868686);
        // 设置背景色
        setBackgroundDrawable(dw);
    }

    /**
     * 初始化控件和设置事件
     */
    protected abstract void initView();

}

/*
 * GridView whose measured height covers every row, so it never scrolls inside a scrolling parent
 * or a dialog. onMeasure first lets GridView measure with a very large AT_MOST height. It then
 * replaces that height with the sum of each row's tallest item plus the list padding and the
 * vertical spacing.
 */
package com.fenvara.antilost.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不滚动的 GridView: 高度按全部内容测量, 放在对话框里时所有行都显示出来
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits the size bits of a MeasureSpec, so
        // AT_MOST sets no real limit here.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        // GridView 按第一行的高度计算每一行: 这里逐行取该行最高的一项
        int height = getListPaddingTop() + getListPaddingBottom();
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        // Example: 7 items in 3 columns give rows starting at 0, 3 and 6. The last row measures
        // only item 6, and the spacing is added twice, before rows 2 and 3.
        for (int row = 0; row < count; row += getNumColumns()) {
            int rowHeight = 0;
            for (int i = row; i < Math.min(row + getNumColumns(), count); i++) {
                View child = getAdapter().getView(i, null, this);
                // The adapter inflates each item fresh because convertView is null. The item is
                // measured at exactly the column width with unbounded height, which relies on
                // getColumnWidth having been set by the super call above.
                child.measure(MeasureSpec.makeMeasureSpec(getColumnWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
            height += rowHeight + (row > 0 ? getVerticalSpacing() : 0);
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}

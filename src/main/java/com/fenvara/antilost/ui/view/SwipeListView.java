/*
 * ListView that lets a row be dragged sideways by scrolling the row's own content. On down,
 * dispatchTouchEvent records the touched row. On the first move past the touch slop it decides
 * whether the gesture is horizontal or vertical. Once the gesture is horizontal, it cancels the
 * list's own handling and drives row.scrollTo itself, and on up or cancel settle picks the final
 * state. openRow carries the single opened row from one gesture to the next and is closed when a
 * new touch lands elsewhere.
 */
package com.fenvara.antilost.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 可横向滑动行的 ListView. 行内容超出行宽的部分(如右侧删除按钮)在向左滑动时露出, 松手后按滑动距离
 * 停在打开或关闭; 向右滑过半个行宽时通知 RemoveListener 删除这一行. 竖向滚动不受影响.
 */
public class SwipeListView extends ListView {
    /**
     * Distance in pixels a finger must move before the gesture is classed as horizontal or
     * vertical.
     */
    private final int touchSlop;
    private RemoveListener removeListener;

    private float downX;
    private float downY;
    /**
     * Adapter position of the touched row, which is passed to RemoveListener; it is
     * INVALID_POSITION when the touch missed every row.
     */
    private int position = INVALID_POSITION;
    private View row;       // 正在触摸的行
    private View openRow;   // 已打开的行
    /**
     * The row's scrollX when the swipe began, so dragging a row that is already open continues
     * from its open offset.
     */
    private int startScrollX;
    /**
     * True from the first horizontal move until up or cancel; while it is set, events are consumed
     * here and not passed to the list.
     */
    private boolean swiping;

    public enum RemoveDirection {
        RIGHT, LEFT
    }

    public interface RemoveListener {
        void removeItem(RemoveDirection direction, int position);
    }

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                position = pointToPosition((int) downX, (int) downY);
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index.
                row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                // 触摸其他地方时关闭已打开的行
                if (openRow != null && openRow != row) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // The direction is fixed once per gesture: this check runs only while not swiping
                // and while row is set, and a vertical decision clears row so later moves skip it.
                if (!swiping && row != null && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    if (Math.abs(dx) > Math.abs(dy)) {
                        swiping = true;
                        startScrollX = row.getScrollX();
                        // 取消列表和子控件已收到的触摸, 不再产生点击或竖向滚动
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else {
                        row = null;  //竖向滚动
                    }
                }
                if (swiping) {
                    // Dragging left makes dx negative, which raises scrollX and reveals the right
                    // part. Example: width 600, hidden 200, start 0. A dx of -300 gives 300, which
                    // is clamped to 200. A dx of +400 gives -400, and the row can go down to -600.
                    int x = (int) (startScrollX - dx);
                    row.scrollTo(Math.max(-row.getWidth(), Math.min(hiddenWidth(row), x)), 0);
                    // Returning true keeps the move from the list, so the list neither scrolls
                    // vertically nor sees the drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    settle();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 松手: 右滑过半个行宽则删除, 露出超过一半的右侧部分则打开, 否则关闭
     */
    private void settle() {
        int x = row.getScrollX();
        int hidden = hiddenWidth(row);
        // Example: width 600 and scrollX -350 is at or beyond -300, so the row is reset and the
        // removal is reported. With no listener set, this falls through and the row simply closes.
        if (x <= -row.getWidth() / 2 && removeListener != null) {
            row.scrollTo(0, 0);
            openRow = null;
            removeListener.removeItem(RemoveDirection.RIGHT, position);
        } else if (hidden > 0 && x > hidden / 2) {
            row.scrollTo(hidden, 0);
            openRow = row;
        } else {
            row.scrollTo(0, 0);
            openRow = null;
        }
    }

    /**
     * 行内容超出行宽右边的宽度, 即右侧部分的宽度
     */
    private static int hiddenWidth(View row) {
        // A row that is not a ViewGroup, or has no children, has nothing to reveal, so a left
        // swipe is clamped at 0.
        if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() == 0) {
            return 0;
        }
        ViewGroup group = (ViewGroup) row;
        // Uses the last child's right edge, so the result is positive only when that child is laid
        // out past the row's width.
        return Math.max(0, group.getChildAt(group.getChildCount() - 1).getRight() - group.getWidth());
    }
}

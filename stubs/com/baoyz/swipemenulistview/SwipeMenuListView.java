/*
 * Stand-in for the baoyz SwipeMenuListView library's list, written from this project's callers
 * (DeviceFragment, LostListPopupWindows). Each adapter row is wrapped in a horizontal row that
 * holds the row's own view and, just past its right edge, the menu built by the creator. A
 * horizontal drag on a row scrolls it to show the menu; it snaps open past half the menu's width.
 * A tap on a menu item calls the listener with (position, menu, index) and closes the row unless
 * the listener returns true. Taps on the rows themselves still reach the item click listener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {
    private static final int UNDECIDED = 0;
    private static final int SWIPING = 1;
    private static final int NOT_SWIPING = 2;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downScrollX;
    private int gesture;
    private Row touchedRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            gesture = UNDECIDED;
            int position = pointToPosition((int) downX, (int) downY);
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            touchedRow = child instanceof Row ? (Row) child : null;
            // Every open menu closes, except the one the finger lands on.
            for (int i = 0; i < getChildCount(); i++) {
                View row = getChildAt(i);
                if (row instanceof Row && !(row == touchedRow && downX - row.getLeft() >= row.getWidth() - row.getScrollX())) {
                    row.scrollTo(0, 0);
                }
            }
            downScrollX = touchedRow == null ? 0 : touchedRow.getScrollX();
        } else if (action == MotionEvent.ACTION_MOVE && gesture == UNDECIDED && touchedRow != null) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            if (dx > touchSlop && dx > dy) {
                gesture = SWIPING;
                // The list and the row's views lose this gesture: no click, press or scroll.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            } else if (dy > touchSlop) {
                gesture = NOT_SWIPING;
            }
        }
        if (gesture != SWIPING) {
            return super.dispatchTouchEvent(ev);
        }
        // The row jumps straight to each drag position and, on release, straight to open or shut;
        // the library moves it with an animated scroller instead.
        touchedRow.slide(downScrollX + (int) (downX - ev.getX()));
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedRow.settle();
        }
        return true;
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private class Row extends LinearLayout {
        private final SwipeMenu menu;
        private View content;
        private int menuWidth;
        private int position;

        Row(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.menu = menu;
            this.content = content;
            setOrientation(HORIZONTAL);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            LinearLayout menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setBackground(item.background);
                button.setText(item.title);
                button.setTextColor(item.titleColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setGravity(Gravity.CENTER);
                final int index = i;
                button.setOnClickListener(v -> {
                    if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, this.menu, index)) {
                        scrollTo(0, 0);
                    }
                });
                menuView.addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT));
        }

        void setContent(View newContent) {
            removeView(content);
            content = newContent;
            addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void slide(int x) {
            scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
        }

        void settle() {
            // The menu opens only when dragged past half its width; unlike the library, a quick
            // fling shorter than that leaves it shut.
            scrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
        }
    }

    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row;
            if (convertView instanceof Row) {
                row = (Row) convertView;
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row.setContent(content);
                }
                row.scrollTo(0, 0);
            } else {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new Row(adapter.getView(position, null, parent), menu);
            }
            row.position = position;
            return row;
        }
    }
}

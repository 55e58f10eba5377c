/*
 * Stand-in for the baoyz SwipeMenuListView library's menu, written from this project's callers
 * (DeviceFragment, LostListPopupWindows): the items that one row's menu shows, in order.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}

/*
 * Stand-in for the baoyz SwipeMenuListView library's menu creator, written from this project's
 * callers (DeviceFragment, LostListPopupWindows): called once for each new row's menu.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

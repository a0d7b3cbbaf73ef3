// Stand-in for the SwipeMenuListView library: fills a row's menu with its items.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

/*
 * Stand-in for the com.baoyz.swipemenulistview library (not served by any registry here):
 * builds the menu of one row type.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

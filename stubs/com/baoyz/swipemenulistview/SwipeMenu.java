// Stand-in for SwipeMenuListView's SwipeMenu: the actions behind one list row.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final Context context;
    final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    /** addMenuItem */
    public void a(SwipeMenuItem item) {
        items.add(item);
    }
}

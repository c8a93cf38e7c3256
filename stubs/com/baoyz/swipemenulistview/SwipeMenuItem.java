// Stand-in for SwipeMenuListView's SwipeMenuItem: one action (background, width, icon).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private final Context context;
    Drawable background;
    Drawable icon;
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /** setBackground */
    public void a(Drawable background) {
        this.background = background;
    }

    /** setWidth */
    public void b(int width) {
        this.width = width;
    }

    /** setIcon */
    public void a(int iconRes) {
        this.icon = context.getResources().getDrawable(iconRes);
    }
}

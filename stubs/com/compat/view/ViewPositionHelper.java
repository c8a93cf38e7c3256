// Stand-in for an unidentified view-compat helper: moves a view down by an offset.
package com.compat.view;

import android.view.View;

public class ViewPositionHelper {
    public static void setOffset(View view, int offset) {
        view.setTranslationY(offset);
    }
}

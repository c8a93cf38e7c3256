package im.yifei.seeu.module.common.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items that MyHorizontalScrollView shows: how many, and the view of each.
 */
public abstract class HorizontalScrollViewAdapter {

    public abstract int getCount();

    public abstract View getView(int position, View convertView, ViewGroup parent);
}

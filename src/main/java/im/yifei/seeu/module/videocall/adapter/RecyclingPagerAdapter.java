/*
 * Reuses pager page views. Pages removed by destroyItem are parked in a RecycleBin keyed by
 * position and view type, and instantiateItem offers one back to the subclass's getView as
 * convertView. The bin is sized in the constructor from getViewTypeCount, so a subclass override
 * of that method runs before the subclass's own fields are initialised and must not depend on
 * them.
 */
package im.yifei.seeu.module.videocall.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 *********************************************
 * 通过RecycleBin回收复用页面视图的PagerAdapter
 *********************************************
 *
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final RecycleBin recycleBin;

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        recycleBin.setViewTypeCount(getViewTypeCount());
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {

        final int viewType = getItemViewType(position);
        View view = null;

        // A view type of -1 keeps a page out of reuse, so getView then receives a null
        // convertView.
        if (viewType != -1) {
            view = recycleBin.getScrapView(position, viewType);
        }

        view = getView(position, view, container);
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {

        final View view = (View) object;

        container.removeView(view);

        final int viewType = getItemViewType(position);
        if (viewType != -1) {
            recycleBin.addScrapView(view, position, viewType);
        }

    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        // Moves any active views to the scrap heaps before the normal change notification.
        recycleBin.scrapActiveViews();
        super.notifyDataSetChanged();
    }

    public int getViewTypeCount() {
        return 1;
    }
}

/*
 * Pages a fixed list of prebuilt views: each view is added to the pager when needed, removed when
 * released, and itself serves as the page key.
 */
package im.yifei.seeu.module.easemob.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> pages;

    public ViewPagerAdapter(List<View> pages) {
        super();
        this.pages = pages;
    }

    /**
     * 真正加入viewpager
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position));
        // Returning the view itself as the key is what lets isViewFromObject match pages by
        // identity.
        return pages.get(position);
    }

    /**
     * 移出view
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

}

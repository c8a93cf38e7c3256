/*
 * Feeds a ViewPager the two mall pages through FragmentPagerAdapter. The fragments are built once
 * in the constructor, and getItem hands back those same objects each time.
 */
package im.yifei.seeu.module.mall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import im.yifei.seeu.module.mall.fragment.PointFragment;
import im.yifei.seeu.module.mall.fragment.UiconFragment;

import java.util.ArrayList;

public class MallPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>();

    public MallPagerAdapter(FragmentManager fm) {
        super(fm);
        // Page order is fixed here: position 0 is UiconFragment and position 1 is PointFragment,
        // so getCount() always returns 2.
        fragments.add(new UiconFragment());
        fragments.add(new PointFragment());
    }

    /**
     * Positions outside 0 and 1 throw IndexOutOfBoundsException from the list lookup.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}

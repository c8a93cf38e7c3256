/*
 * Gives the ViewPager two fragments created once in the constructor: LatestFragment at position 0
 * and AttentionFragment at position 1. getItem returns those same instances on every call, and
 * callers that cast getItem results by position depend on this order.
 */
package im.yifei.seeu.module.statuses.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import im.yifei.seeu.module.statuses.fragment.AttentionFragment;
import im.yifei.seeu.module.statuses.fragment.LatestFragment;

import java.util.ArrayList;
import java.util.List;

public class FriendCirclePagerAdapter extends FragmentPagerAdapter{
    private List<Fragment> fragments = new ArrayList<>();
    public FriendCirclePagerAdapter(FragmentManager fm) {
        super(fm);
        fragments.add(new LatestFragment());
        fragments.add(new AttentionFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

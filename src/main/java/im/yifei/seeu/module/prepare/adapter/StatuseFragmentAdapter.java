/*
 * Feeds PrepareStatuesFragment's pager with a fixed list of two pages: the latest statuses at 0
 * and the followed users' statuses at 1.
 */
package im.yifei.seeu.module.prepare.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import im.yifei.seeu.module.prepare.fragment.PrepareAttentionFragment;
import im.yifei.seeu.module.prepare.fragment.PrepareLatesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The two pages of PrepareStatuesFragment: the latest statuses, then those of the followed users.
 */
public class StatuseFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Both pages are created once, here; getItem hands back these same instances and never builds
     * new ones.
     */
    public StatuseFragmentAdapter(FragmentManager fm) {
        super(fm);
        fragments.add(new PrepareLatesFragment());
        fragments.add(new PrepareAttentionFragment());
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

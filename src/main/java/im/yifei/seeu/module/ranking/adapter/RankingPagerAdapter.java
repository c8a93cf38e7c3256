/*
 * Supplies the two ranking pages to the ViewPager, with the female list at position 0 and the male
 * list at position 1. Both fragments are created once in the constructor and kept in a list that
 * getItem indexes directly.
 */
package im.yifei.seeu.module.ranking.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import im.yifei.seeu.module.ranking.fragment.FemaleRankingFragment;
import im.yifei.seeu.module.ranking.fragment.MaleRankingFragment;

import java.util.ArrayList;
import java.util.List;

public class RankingPagerAdapter extends FragmentPagerAdapter {


    private List<Fragment> fragments = new ArrayList<>();

    public RankingPagerAdapter(FragmentManager fm) {
        super(fm);
        // The add order fixes the page indexes that the tab code in MaleGodGoddessActivity depends
        // on.
        fragments.add(new FemaleRankingFragment());
        fragments.add(new MaleRankingFragment());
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

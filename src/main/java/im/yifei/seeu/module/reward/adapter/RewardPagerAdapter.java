/*
 * Supplies the two pages of a reward pager. The friend reward page sits at position 0 and the
 * share reward page at position 1. Both fragments are created once in the constructor and reused
 * for each getItem call.
 */
package im.yifei.seeu.module.reward.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import im.yifei.seeu.module.reward.fragment.FriendRewardFragment;
import im.yifei.seeu.module.reward.fragment.ShareRewardFragment;

import java.util.ArrayList;
import java.util.List;

public class RewardPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public RewardPagerAdapter(FragmentManager fm) {
        super(fm);
        // Insertion order fixes each page's position, so reordering these lines swaps the tabs.
        fragments.add(new FriendRewardFragment());
        fragments.add(new ShareRewardFragment());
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

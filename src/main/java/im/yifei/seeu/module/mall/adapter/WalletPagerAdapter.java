/*
 * Provides the two gift pages of a ViewPager through FragmentPagerAdapter. Both fragments are
 * built once with the adapter, and getItem keeps returning those same instances.
 */
package im.yifei.seeu.module.mall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import im.yifei.seeu.module.mall.fragment.LargeGiftFragment;
import im.yifei.seeu.module.mall.fragment.SmallGiftFragment;

import java.util.ArrayList;

public class WalletPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>();

    public WalletPagerAdapter(FragmentManager fm) {
        super(fm);
        // Page order is fixed here: position 0 is SmallGiftFragment and position 1 is
        // LargeGiftFragment, so getCount() always returns 2.
        fragments.add(new SmallGiftFragment());
        fragments.add(new LargeGiftFragment());
    }

    /**
     * Positions other than 0 and 1 make ArrayList.get throw IndexOutOfBoundsException.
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

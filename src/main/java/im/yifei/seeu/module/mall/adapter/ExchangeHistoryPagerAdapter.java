/*
 * Supplies the two pages of a ViewPager through FragmentPagerAdapter. Both fragments are created
 * once in the constructor, and the same instances are returned for the life of the adapter.
 */
package im.yifei.seeu.module.mall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import im.yifei.seeu.module.mall.fragment.ExchangeGiftFragment;
import im.yifei.seeu.module.mall.fragment.VipFragment;

import java.util.ArrayList;

public class ExchangeHistoryPagerAdapter extends FragmentPagerAdapter {

    ArrayList<Fragment> fragments = new ArrayList<>();

    public ExchangeHistoryPagerAdapter(FragmentManager fm) {
        super(fm);
        // Page order is fixed here: position 0 is VipFragment and position 1 is
        // ExchangeGiftFragment, so getCount() always returns 2.
        fragments.add(new VipFragment());
        fragments.add(new ExchangeGiftFragment());
    }

    /**
     * Any position other than 0 or 1 makes ArrayList.get throw IndexOutOfBoundsException.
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

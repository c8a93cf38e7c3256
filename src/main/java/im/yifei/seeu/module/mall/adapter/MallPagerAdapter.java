package im.yifei.seeu.module.mall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.n;

import im.yifei.seeu.module.mall.fragment.PointFragment;
import im.yifei.seeu.module.mall.fragment.UiconFragment;

import java.util.ArrayList;

public class MallPagerAdapter extends n {

    private ArrayList<Fragment> fragments = new ArrayList<>();

    public MallPagerAdapter(l fm) {
        super(fm);
        // Page order is fixed here: position 0 is UiconFragment and position 1 is PointFragment,
        // so b() always returns 2.
        fragments.add(new UiconFragment());
        fragments.add(new PointFragment());
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

}

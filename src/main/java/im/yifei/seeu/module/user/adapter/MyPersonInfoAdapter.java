/*
 * Feeds the older own-profile pager with a fixed list of four fragments, created once in the
 * constructor and handed back by index.
 */
package im.yifei.seeu.module.user.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import im.yifei.seeu.module.user.fragment.PersonalDynamicFragment;
import im.yifei.seeu.module.user.fragment.PersonalPhotoFragment;
import im.yifei.seeu.module.user.fragment.PersonalProfileFragment;
import im.yifei.seeu.module.user.fragment.PersonalVideoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The four tabs of the older own profile, in the order its screens index them: photos, profile,
 * statuses, videos.
 */
public class MyPersonInfoAdapter extends FragmentPagerAdapter {
    /**
     * Order matters: index 0 photos, 1 profile, 2 statuses, 3 videos, as the screens index them;
     * reordering here changes what each tab shows.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public MyPersonInfoAdapter(FragmentManager fm) {
        super(fm);
        fragments.add(new PersonalPhotoFragment());
        fragments.add(new PersonalProfileFragment());
        fragments.add(new PersonalDynamicFragment());
        fragments.add(new PersonalVideoFragment());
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

/*
 * Builds the pages of a profile pager in a fixed order: video, photo and status pages, each only
 * when its flag is set, then a profile page that is always added. Each optional page gets an
 * "isFirst" argument that is true only for the first page actually added, so the pager holds
 * between one and four pages.
 */
package im.yifei.seeu.module.user.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import im.yifei.seeu.module.user.fragment.MyDynamicFragment;
import im.yifei.seeu.module.user.fragment.MyPhotoFragment;
import im.yifei.seeu.module.user.fragment.PersonalProfileFragment;
import im.yifei.seeu.module.user.fragment.MyVideoFragment;

import java.util.ArrayList;

public class MyUserInfoAdapter extends FragmentStatePagerAdapter {
    private  ArrayList<Fragment> fragments ;

    public MyUserInfoAdapter(FragmentManager fm, boolean isHasPhoto, boolean isHasStatus, boolean isHasVideo) {
        super(fm);

        fragments = new ArrayList<>();
        if (isHasVideo) {
            MyVideoFragment fragmentVideo = new MyVideoFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirst",true);
            fragmentVideo.setArguments(bundle);
            fragments.add(fragmentVideo);
        }

        if(isHasPhoto){
            MyPhotoFragment fragment = new MyPhotoFragment();
            Bundle bundle = new Bundle();
            // The photo page is first only when no video page precedes it.
            bundle.putBoolean("isFirst",!isHasVideo);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        if(isHasStatus){
            MyDynamicFragment fragment = new MyDynamicFragment();
            Bundle bu = new Bundle();
            // True only when neither video nor photo was added; for example, photo=false,
            // status=true, video=false gives true. The non-short-circuit & gives the same result
            // as && here.
            bu.putBoolean("isFirst",!isHasVideo & !isHasPhoto);
            fragment.setArguments(bu);
            fragments.add(fragment);
        }
        //个人资料
        PersonalProfileFragment fragmentProfile = new PersonalProfileFragment();
        // The profile page gets no arguments and always comes last.
        fragments.add(fragmentProfile);




    }

    @Override
    public Fragment getItem(int i) {
        // Pages are created once in the constructor, so a position maps directly onto the list
        // order.
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}

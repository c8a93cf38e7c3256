// Stand-in for PhotoPicker's ImagePagerFragment: swipes through full-size photos.
package me.iwf.photopicker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerFragment extends Fragment {
    private ViewPager pager;

    /** newInstance; the thumbnail's place and size are not used (no enter animation). */
    public static ImagePagerFragment a(List<String> paths, int currentItem, int[] screenLocation, int thumbnailWidth, int thumbnailHeight) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("PATHS", new ArrayList<String>(paths));
        args.putInt("ARG_CURRENT_ITEM", currentItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<String> paths = getArguments().getStringArrayList("PATHS");
        pager = new ViewPager(getActivity());
        pager.setBackgroundColor(0xFF000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                ImageLoader.getInstance().displayImage("file://" + paths.get(position), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getArguments().getInt("ARG_CURRENT_ITEM"));
        return pager;
    }

    /** runExitAnimation: fades the pager out, then runs endAction. */
    public void a(final Runnable endAction) {
        if (pager == null) {
            endAction.run();
            return;
        }
        ViewCompat.animate(pager).alpha(0f).setDuration(200).withEndAction(endAction);
    }
}

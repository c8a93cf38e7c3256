/*
 * Shows one full-screen image page whose drawable is passed in through the fragment arguments. The
 * view is a bare ImageView built in code and cropped to fill the page.
 */
package im.yifei.seeu.module.launch.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One image page of the welcome guide; WelcomeEndFragment is the last page.
 */
public class WelcomeFragment extends Fragment {

    /**
     * Arguments are used rather than a constructor so the page is rebuilt with its image when the
     * system recreates the fragment.
     */
    public static WelcomeFragment newInstance(int drawableRes) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putInt("drawable", drawableRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(getArguments().getInt("drawable"));
        return imageView;
    }
}

/*
 * Shows one image file in a page, filling it and cropped to fit; the file path travels in the
 * fragment arguments set by newInstance.
 */
package im.yifei.seeu.module.videocall.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** One page of the talked-people history: the screenshot kept of a call. */
public class HistoryImageFragment extends Fragment {

    public static HistoryImageFragment newInstance(String imgPath) {
        HistoryImageFragment fragment = new HistoryImageFragment();
        Bundle args = new Bundle();
        // The path is kept in the arguments rather than a field, so the framework restores it when
        // it recreates the fragment.
        args.putString("imgPath", imgPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The file is decoded at full size on the main thread; when it can't be decoded,
        // BitmapFactory returns null and the view stays empty.
        image.setImageBitmap(BitmapFactory.decodeFile(getArguments().getString("imgPath")));
        return image;
    }
}

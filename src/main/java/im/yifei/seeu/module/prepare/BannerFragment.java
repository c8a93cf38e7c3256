/*
 * Shows one banner image and opens its linked page when tapped. The "imageUrl" and "webUrl"
 * arguments are read in onActivityCreated, once the inflated view exists.
 */
package im.yifei.seeu.module.prepare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import im.yifei.seeu.R;
import im.yifei.seeu.util.ImageLoaderHelper;

public class BannerFragment extends Fragment implements View.OnClickListener {

    String webUrl;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        String imageUrl = arguments.getString("imageUrl");
        // The root of item_baner is cast to ImageView, so that layout's root must be an ImageView.
        ImageView view = (ImageView) getView();
        ImageLoaderHelper.displaySquareImage(null, view, imageUrl);
        webUrl = arguments.getString("webUrl");
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Opens the in-app browser on the "webUrl" argument stored when the view was set up.
        BanarDetailActivity.start(getActivity(), webUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_baner, container, false);
    }
}

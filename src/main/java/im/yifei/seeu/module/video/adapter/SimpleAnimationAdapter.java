/*
 * Binds Video rows for a footer-aware BGA recycler adapter. Each row is either a video cell or the
 * footer, chosen by isFoot. A video cell loads its thumbnail, the uploader's avatar and the
 * description. The footer shows a spinner with loading text while hasMore is true; otherwise it
 * hides the spinner and shows a no-more message.
 */
package im.yifei.seeu.module.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import im.yifei.seeu.R;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.utils.Utils;
import im.yifei.seeu.widget.FootBGARecyclerViewAdapter;

public class SimpleAnimationAdapter extends FootBGARecyclerViewAdapter<Video> {
    private Context context;
    public SimpleAnimationAdapter(RecyclerView recyclerView, int itemLayoutId) {
        super(recyclerView, itemLayoutId);
        // The RecyclerView's context is kept for the image loading calls in fillData.
        context = recyclerView.getContext();
    }

    @Override
    public void fillData(BGAViewHolderHelper viewHolderHelper, int position, Video video) {
        if (video.isFoot==false) {
            ImageView imageView = viewHolderHelper.getView(R.id.imageView);
            // The height is a third of the screen width, for example 360 on a 1080-pixel-wide
            // screen.
            imageView.getLayoutParams().height= Utils.getScreenWidth()/3;
            ModifiedPictures.urlAvatarSquare(context, imageView, video.getSmallThumbnailUrl());
            ModifiedPictures.myUrlAvatar(context, (ImageView) viewHolderHelper.getView(R.id.avatar), 500, video.getUser().getAvatarUrl());
            TextView signature = viewHolderHelper.getView(R.id.signature);
            signature.setText(video.getDescription());

        }   else {//刷新到底

            if(video.hasMore==true){
                viewHolderHelper.setVisibility(R.id.xlistview_footer_progressbar, View.VISIBLE);
                viewHolderHelper.setText(R.id.xlistview_footer_hint_textview, "正在加载...");
            }else{
                // INVISIBLE rather than GONE keeps the footer's layout space while the spinner is
                // hidden.
                viewHolderHelper.setVisibility(R.id.xlistview_footer_progressbar, View.INVISIBLE);
                viewHolderHelper.setText(R.id.xlistview_footer_hint_textview, "暂无更多");
            }

        }

    }
}

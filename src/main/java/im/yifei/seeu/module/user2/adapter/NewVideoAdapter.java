/*
 * Fills a grid of video thumbnails that ends in a footer item, using the BGA adapter's fillData
 * callback once per item. Each ordinary video gets a thumbnail with a fixed height, its creation
 * time and a status badge. It also gets a delete button, which is shown only in edit mode. An item
 * marked isFoot shows a loading footer or an end-of-list footer instead, depending on hasMore.
 */
package im.yifei.seeu.module.user2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import im.yifei.seeu.R;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.tool.PixTool;
import im.yifei.seeu.utils.DateUtils;
import im.yifei.seeu.utils.Utils;
import im.yifei.seeu.widget.FootBGARecyclerViewAdapter;

public class NewVideoAdapter extends FootBGARecyclerViewAdapter<Video> {
    private Context context;
    private int mVideoHeight;
    boolean isEdit;

    public NewVideoAdapter(RecyclerView recyclerView, int itemLayoutId, boolean isEdit) {
        super(recyclerView, itemLayoutId);
        context = recyclerView.getContext();
        // Cell height is the screen width minus 30dp, split three ways. Example: a 1080 px width
        // with 30dp converting to 90 px gives (1080 - 90) / 3 = 330 px.
        mVideoHeight = (Utils.getScreenWidth() - PixTool.dip2px(SeeUApplication.getInstance(), 30.0F)) / 3;
        this.isEdit = isEdit;
    }


    @Override
    protected void fillData(BGAViewHolderHelper bgaViewHolderHelper, int position, Video video) {
        if (!video.isFoot) {
            ImageView iv_thum = bgaViewHolderHelper.getView(R.id.iv_thum);
            ModifiedPictures.urlAvatarSquare(context, iv_thum, video.getImageUrl());
            // Only the height is set; the width comes from the item layout.
            iv_thum.getLayoutParams().height = mVideoHeight;
            TextView timeTV = bgaViewHolderHelper.getView(R.id.tv_time);
            View deleteView = bgaViewHolderHelper.getView(R.id.iv_delete);
            ImageView mImagCheck = bgaViewHolderHelper.getView(R.id.mImagCheck);
            timeTV.setText(DateUtils.getTimeFormatText(video.getCreatedAt()));
            // Each branch sets badge visibility explicitly, so a recycled cell drops any badge
            // left from a previous video.
            if (video.getStatuse().equals("已推荐")) {
                mImagCheck.setImageResource(R.drawable.iv_pat_recommend);
                mImagCheck.setVisibility(View.VISIBLE);
            } else if (video.getStatuse().equals("审核中")) {
                mImagCheck.setImageResource(R.drawable.iv_pat_auditing);

                mImagCheck.setVisibility(View.VISIBLE);
            } else if (video.getStatuse().equals("已和谐")) {
                mImagCheck.setImageResource(R.drawable.iv_pat_harmonious);
                mImagCheck.setVisibility(View.VISIBLE);
            } else {
                mImagCheck.setVisibility(View.GONE);
            }

            // Visibility is set in both modes because views are recycled between items.
            if (isEdit) {
                deleteView.setVisibility(View.VISIBLE);
            } else {

                deleteView.setVisibility(View.GONE);

            }


        } else {
            // When hasMore is true the footer shows the spinner and the loading hint. Otherwise
            // the spinner is made INVISIBLE, which keeps its space, and the hint switches to the
            // end-of-list text.
            if (video.hasMore) {
                bgaViewHolderHelper.setVisibility(R.id.xlistview_footer_progressbar, View.VISIBLE);
                bgaViewHolderHelper.setText(R.id.xlistview_footer_hint_textview, "正在加载...");
            } else {
                bgaViewHolderHelper.setVisibility(R.id.xlistview_footer_progressbar, View.INVISIBLE);
                bgaViewHolderHelper.setText(R.id.xlistview_footer_hint_textview, "暂无更多");

            }
        }


    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        // Registers the delete view so its clicks reach the adapter's child click listener.
        viewHolderHelper.setItemChildClickListener(R.id.iv_delete);


    }
}

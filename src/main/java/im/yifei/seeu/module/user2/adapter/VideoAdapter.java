/*
 * Binds Video items into grid cells: a square-loaded thumbnail whose height comes from the
 * screen's short side, a relative creation time, a check badge, and a delete button shown only
 * when the adapter was built with showDelete. Items with the selected flag set are drawn as a
 * footer instead, with a progress bar and hint text chosen by their offline flag.
 */
package im.yifei.seeu.module.user2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.j;

import im.yifei.seeu.R;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.util.DensityUtils;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.video.model.Video;
import util.AppConfig;
import util.DateUtils2;
import im.yifei.seeu.widget.BaseRecyclerAdapter;

public class VideoAdapter extends BaseRecyclerAdapter<Video> {

    private Context context2;
    private int thumbHeight;
    boolean showDelete=false;

    public VideoAdapter(RecyclerView recyclerView, int itemLayoutId, boolean showDelete) {
        super(recyclerView, itemLayoutId);
        context2 = recyclerView.getContext();
        // The short side minus 30dp, split in three; e.g. 1080 px minus 90 px gives 330.
        thumbHeight = (AppConfig.getShortSide() - DensityUtils.dip2px(SeeUApplication.getInstance(), 30.0F)) / 3;
        this.showDelete=showDelete;
    }
    @Override
    protected void initItemView(j helper) {
        helper.b(R.id.iv_delete);//下面做显隐处理。
    }

    @Override
    protected void fillItem(j holder, int position, Video item) {
        // Items without the selected flag are video cells; flagged items take the footer branch
        // below.
        if (!item.selected) {
            ImageView thumb = (ImageView) holder.c(R.id.iv_thum);
            ImageLoaderHelper.displaySquareImage(context2, thumb, item.getLargeThumbnailUrl());
            thumb.getLayoutParams().height=thumbHeight;
            TextView timeText=(TextView) holder.c(R.id.tv_time);
            View deleteButton= holder.c(R.id.iv_delete);
            ImageView checkImage = (ImageView) holder.c(R.id.mImagCheck);
            timeText.setText(DateUtils2.formatRelativeTime(item.getCreatedAt()));


            // getCheck() must be non-null; unlike UserInfoAdapter there is no error badge for
            // failed uploads.
            if (item.getCheck().equals("已推荐")) {
                checkImage.setImageResource(R.drawable.iv_pat_recommend);
                checkImage.setVisibility(View.VISIBLE);
            } else if (item.getCheck().equals("审核中")) {
                checkImage.setImageResource(R.drawable.iv_pat_auditing);
                checkImage.setVisibility(View.VISIBLE);
            } else if (item.getCheck().equals("已和谐")) {
                checkImage.setImageResource(R.drawable.iv_pat_harmonious);
                checkImage.setVisibility(View.VISIBLE);
            } else {
                checkImage.setVisibility(View.GONE);
            }
            // Visibility is set on every bind, so recycled cells follow the adapter's showDelete
            // flag.
            if(showDelete){
                deleteButton.setVisibility(View.VISIBLE);
            }else{
                deleteButton.setVisibility(View.GONE);
            }

        } else {
            // offline shows the progress bar with the first hint text; otherwise the bar is
            // INVISIBLE, keeping its space, and the second hint is shown.
            if (item.offline) {
                holder.a(R.id.xlistview_footer_progressbar, View.VISIBLE);
                holder.a(R.id.xlistview_footer_hint_textview, "正在加载...");
            } else {
                holder.a(R.id.xlistview_footer_progressbar, View.INVISIBLE);
                holder.a(R.id.xlistview_footer_hint_textview, "暂无更多");
            }
        }
    }
}

/*
 * Drives a video grid in a RecyclerView where position 0 is a banner header, ordinary items are
 * video tiles, and items flagged selected act as a loading footer. The header builds a ViewPager
 * of BannerPagerAdapter pages from pagerItems only the first time it binds with items, guarded by
 * pagerLoaded. onAttachedToRecyclerView installs a span lookup so that, under a GridLayoutManager,
 * the header and footer fill the row while each tile takes one span.
 */
package im.yifei.seeu.module.video.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.j;

import im.yifei.seeu.R;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.prepare.banner.BannerPagerAdapter;
import im.yifei.seeu.module.video.model.Video;
import util.AppConfig;
import im.yifei.seeu.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

/**
 * 内容页Adapter
 */
public class VideoListAdapter extends BaseRecyclerAdapter<Video> {

    private Context context3;
    private int lastPosition = 0;

    private ViewPager headerPager;
    /**
     * Once true, later binds of position 0 keep the existing pager adapter instead of rebuilding
     * it.
     */
    private boolean pagerLoaded = false;

    private ArrayList<HashMap> pagerItems;
    private FragmentManager fragmentManager;

    public VideoListAdapter(RecyclerView recyclerView, int layoutId, FragmentManager fragmentManager) {
        super(recyclerView, layoutId);
        context3 = recyclerView.getContext();
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void fillItem(j viewHolder, int position, Video model) {
        if (position == 0) {
            headerPager = (ViewPager) viewHolder.c(R.id.vPager);
            CircleIndicator indicator = (CircleIndicator) viewHolder.c(R.id.vPager_indicator);
            // With no banner items, both the pager and its indicator are hidden, so the header
            // takes no space.
            if (pagerItems == null || pagerItems.size() == 0) {
                headerPager.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
            } else if (!pagerLoaded) {
                pagerLoaded = true;
                headerPager.setVisibility(View.VISIBLE);
                // A single page needs no dot indicator.
                indicator.setVisibility(pagerItems.size() == 1 ? View.GONE : View.VISIBLE);
                headerPager.setAdapter(new BannerPagerAdapter(fragmentManager, pagerItems));
                indicator.setViewPager(headerPager);
            }
        } else if (!model.selected) {
            ImageView imageView = (ImageView) viewHolder.c(R.id.imageView);
            // Tile height is a third of the short side from AppConfig; a short side of 1080 pixels
            // gives images 360 pixels tall.
            imageView.getLayoutParams().height = AppConfig.getShortSide() / 3;
            ImageLoaderHelper.displaySquareImage(context3, imageView, model.getSmallThumbnailUrl());

            ImageLoaderHelper.displayImage((ImageView) viewHolder.c(R.id.avatar), model.getUser().getAvatarUrl());
            ((TextView) viewHolder.c(R.id.signature)).setText(model.getDescription());
        } else {
            // The offline flag picks the footer state: a visible spinner with a loading hint, or a
            // hidden spinner with a no-more hint.
            if (model.offline) {
                viewHolder.a(R.id.xlistview_footer_progressbar, View.VISIBLE);
                viewHolder.a(R.id.xlistview_footer_hint_textview, "正在加载...");
            } else {
                viewHolder.a(R.id.xlistview_footer_progressbar, View.INVISIBLE);
                viewHolder.a(R.id.xlistview_footer_hint_textview, "暂无更多");
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 10087 marks the header; every other position keeps the base type.
        return position == 0 ? 10087 : super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The lookup is installed only for a GridLayoutManager, which must already be set on the
        // RecyclerView when this adapter is attached.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // header and footer items span the whole row
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, the header and any item of type 10086 return 3 and
                    // fill the row, while each tile returns 1.
                    return getItemViewType(position) == 10086 || getItemViewType(position) == 10087 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }
}

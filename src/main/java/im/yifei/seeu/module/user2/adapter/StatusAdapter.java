/*
 * A grid adapter that shows a user's status photos as small square thumbnails. Each item is an
 * AVFile, and its requested 100x100 thumbnail URL is loaded into a cell whose width is fixed at
 * 48dp.
 */
package im.yifei.seeu.module.user2.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.avos.avoscloud.AVFile;

import im.yifei.seeu.R;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.tool.PixTool;

public class StatusAdapter extends BGARecyclerViewAdapter<AVFile> {
    /**
     * Converted from dp to pixels once, when the adapter is created, using the application
     * context.
     */
    private int ivWidth = PixTool.dip2px(SeeUApplication.getInstance(), 48);

    public StatusAdapter(RecyclerView recyclerView, int itemLayoutId) {
        super(recyclerView, itemLayoutId);
    }

    @Override
    protected void fillData(BGAViewHolderHelper bgaViewHolderHelper, int position, AVFile photo) {
        ImageView iv_status_photo=bgaViewHolderHelper.getView(R.id.iv_status_photo);
        // A null file yields an empty URL, so the cell still loads through the same call instead
        // of being skipped.
        String url = photo == null ? "" : photo.getThumbnailUrl(true, 100, 100);
        ModifiedPictures.urlAvatarSquare(iv_status_photo.getContext(), iv_status_photo, 10, url);
        iv_status_photo.getLayoutParams().width = ivWidth;
    }

}

/*
 * Shows a read-only photo wall in a four-column grid. A tap opens the photo viewer, or the full
 * album when the eighth cell is tapped. The constructor keeps two parallel lists in the same
 * order: the MyPhoto items feed the adapter, and their inner Photo objects are collected into
 * photos, which the viewer receives. The grid is half the screen width tall for more than four
 * photos and a quarter of it otherwise.
 */
package im.yifei.seeu.module.user2.holder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.common.activity.PhotoViewActivity;
import im.yifei.seeu.module.user.activity.AlbumActivity;
import im.yifei.seeu.module.user.model.Photo;
import im.yifei.seeu.module.user2.PhotoAdapter;
import im.yifei.seeu.module.user2.model.MyPhoto;
import im.yifei.seeu.module.user2.photo.PhotoItem;
import im.yifei.seeu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片墙部分
 *  点击进入查看照片,查看更多
 */
public class PhoteHolder extends RecyclerView.ViewHolder implements BGAOnRVItemClickListener {


    private ArrayList<Photo> photos = new ArrayList<>();


    RecyclerView photoRecycleView;
    PhotoAdapter photoAdapter;
    String userId;

    public PhoteHolder(View itemView, List<MyPhoto> mPhotos, String userId) {
        super(itemView);
        this.userId = userId;
        for (MyPhoto photo1 : mPhotos) {
            photos.add(photo1.photo);
        }
        photoRecycleView = (RecyclerView) itemView.findViewById(R.id.photoRecyclerView);
        // On a 1080-pixel-wide screen, 5 photos give 540 pixels and 4 photos give 270.
        if (mPhotos.size() > 4) {
            photoRecycleView.getLayoutParams().height = Utils.getScreenWidth() / 2;
        } else {
            photoRecycleView.getLayoutParams().height = Utils.getScreenWidth() / 4;
        }
        photoRecycleView.setLayoutManager(new GridLayoutManager(photoRecycleView.getContext(), 4));
        photoAdapter = new PhotoAdapter(photoRecycleView, R.layout.new_item_photo, false, userId);
        photoAdapter.setDatas(new ArrayList<PhotoItem>(mPhotos));
        photoRecycleView.setAdapter(photoAdapter);
        photoAdapter.setOnRVItemClickListener(this);

    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        // Position 7 is the last cell of two four-column rows and always opens the album, whatever
        // item sits there.
        if (position == 7) {
            AlbumActivity.start(photoRecycleView.getContext(), userId, false);
        } else {
            // position indexes photos directly because both lists were built in the same order;
            // the ownership flag compares the current user's object id with userId.
            PhotoViewActivity.start(itemView.getContext(), position, photos, true, User.getCurrentUser().getObjectId().equals(userId), true, userId);
        }
    }

}

/*
 * Shows a user's photos read-only in a four-column grid, where cell 7 opens the album and any
 * other cell opens a full-screen viewer. photos is built in the same order as datas, and no
 * placeholder is inserted, so a grid position is also the index into photos.
 */
package im.yifei.seeu.module.user2.holders;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.common.activity.PhotoViewActivity;
import im.yifei.seeu.module.user.activity.AlbumActivity;
import im.yifei.seeu.module.user.model.Photo;
import im.yifei.seeu.module.user2.PhotoAdapter;
import im.yifei.seeu.module.user2.photo.PhotoItem;
import util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridHolder extends RecyclerView.ViewHolder implements cn.bingoogolapple.androidcommon.adapter.f {
    RecyclerView recyclerView;
    PhotoAdapter photoAdapter;
    String userId;
    private ArrayList<Photo> photos = new ArrayList<>();

    public PhotoGridHolder(View view, List<PhotoItem> datas, String userId) {
        super(view);

        this.userId = userId;
        for (PhotoItem photoItem : datas) {
            photos.add(photoItem.photo);
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.photoRecyclerView);
        // More than four items need a second row of the four-column grid, so the height is half
        // the short screen side; otherwise it is one row, a quarter.
        if (datas.size() > 4) {
            recyclerView.getLayoutParams().height = AppConfig.getShortSide() / 2;
        } else {
            recyclerView.getLayoutParams().height = AppConfig.getShortSide() / 4;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 4));
        photoAdapter = new PhotoAdapter(recyclerView, R.layout.new_item_photo, false,userId);

        photoAdapter.setDatas(datas);
        recyclerView.setAdapter(photoAdapter);
        //点击查看大图/相册跳转
        photoAdapter.a(this);
    }


    @Override
    public void b(ViewGroup viewGroup, View view, int pos) {
        if (pos == 7){
            AlbumActivity.start(recyclerView.getContext(), userId, false);
        }else {

            // The argument after photos is true only when the signed-in user owns these photos.
            PhotoViewActivity.start(view.getContext(), pos, photos, true,
                    User.getCurrentUser().getObjectId().equals(userId), true, userId);
        }
    }

}

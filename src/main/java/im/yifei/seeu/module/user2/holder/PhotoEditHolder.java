/*
 * Shows a photo grid for the edit screen with four columns. Its height follows the same rule as
 * the other photo holders: half the screen width above four photos, a quarter otherwise. It only
 * binds data and handles no taps.
 */
package im.yifei.seeu.module.user2.holder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.yifei.seeu.R;
import im.yifei.seeu.module.user2.PhotoAdapter;
import im.yifei.seeu.module.user2.model.MyPhoto;
import im.yifei.seeu.module.user2.photo.PhotoItem;
import im.yifei.seeu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片墙编辑部分
 */
public class PhotoEditHolder extends RecyclerView.ViewHolder {

    RecyclerView photoRecycleView;
    PhotoAdapter photoAdapter;


    public PhotoEditHolder(View itemView, List<MyPhoto> mPhotos) {
        super(itemView);

        photoRecycleView = (RecyclerView) itemView.findViewById(R.id.photoRecyclerView);

        // e.g. 6 photos give half the screen width and 3 give a quarter.
        if (mPhotos.size() > 4) {
            photoRecycleView.getLayoutParams().height = Utils.getScreenWidth() / 2;
        } else {
            photoRecycleView.getLayoutParams().height = Utils.getScreenWidth() / 4;
        }
        photoRecycleView.setLayoutManager(new GridLayoutManager(photoRecycleView.getContext(), 4));

        // Built without delete buttons or an owner, and no click listeners are attached here.
        photoAdapter = new PhotoAdapter(photoRecycleView, R.layout.new_item_photo, false, null);
        // The adapter gets a new ArrayList, so later additions to or removals from mPhotos by the
        // caller do not change the list it holds.
        photoAdapter.setDatas(new ArrayList<PhotoItem>(mPhotos));
        photoRecycleView.setAdapter(photoAdapter);

    }

}

/*
 * Shows the profile photo wall with an add cell, an avatar cell, a more cell and per-photo
 * deletion. refresh prepares the list and builds a new adapter with this holder as both its
 * item-click listener and its delete listener. Cell taps arrive in onRVItemClick and delete taps
 * arrive in onClick. Photo picking starts PhotoPickerActivity for a result with request code 10
 * (upload) or 11 (avatar), so the hosting Activity must handle both codes. A successful delete
 * calls into PersonalEditActivity, so the context must be that activity.
 */
package im.yifei.seeu.module.user2.holder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiDelete;
import im.yifei.seeu.module.common.activity.PhotoPickerActivity;
import im.yifei.seeu.module.user.activity.AlbumActivity;
import im.yifei.seeu.module.user2.PersonalEditActivity;
import im.yifei.seeu.module.user2.PhotoAdapter;
import im.yifei.seeu.module.user2.model.MyPhoto;
import im.yifei.seeu.module.user2.photo.PhotoItem;
import im.yifei.seeu.utils.NotificationsUtil;
import im.yifei.seeu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片墙部分
 * 点击进入查看照片,上传图片效果,查看更多,删除图片弹窗
 */
public class PhotoHolder extends RecyclerView.ViewHolder implements PhotoAdapter.OnPhotoDeleteListener, BGAOnRVItemClickListener {

    RecyclerView photoRecycleView;
    PhotoAdapter photoAdapter;
    User user;
    Context context;
    /**
     * Set by refresh, not directly by the constructor, and read by onRVItemClick to enable the add
     * and avatar cells.
     */
    boolean whetherSelf;

    public PhotoHolder(View itemView, List<MyPhoto> mPhotos, User user, boolean whetherSelf) {
        super(itemView);
        this.user = user;
        context = itemView.getContext();

        photoRecycleView = (RecyclerView) itemView.findViewById(R.id.photoRecyclerView);

        photoRecycleView.setLayoutManager(new GridLayoutManager(photoRecycleView.getContext(), 4));

        // Building the adapter is left to refresh, so the first bind and later updates share one
        // path.
        refresh(mPhotos, whetherSelf);
    }


    @Override
    public void onClick(View v, PhotoItem myPhoto) {
        switch (v.getId()) {
            // Only the delete icon is handled; any other view id reported by the adapter is
            // ignored.
            case R.id.iv_delete:
                deleteEvent((MyPhoto) myPhoto);
                break;
        }
    }

    /**
     * 头像编辑
     */
    private void editAvatarEvent() {
        Intent photoPickerIntent = new Intent(context, PhotoPickerActivity.class);
        // One image is allowed and the camera option is shown; the result goes back to the
        // Activity under request code 11.
        photoPickerIntent.putExtra("MAX_COUNT", 1);
        photoPickerIntent.putExtra("SHOW_CAMERA", true);
        ((Activity) context).startActivityForResult(photoPickerIntent, 11);
    }

    /**
     * 删除图片
     */
    private void deleteEvent(MyPhoto myPhoto) {
        View view = View.inflate(context, R.layout.dialog_delete_photo, null);
        // The dialog is final so that the two button listeners can dismiss it.
        final Dialog dialog;
        dialog = new Dialog(context, R.style.mydialog);
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.bt_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request only starts here; its outcome arrives later in deletePhotoTask's
                // callbacks.
                deletePhotoTask(myPhoto);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 删除图片
     */
    public void deletePhotoTask(MyPhoto photo) {
        // Deletes by the photo's fileObjectId. On success the activity is asked to refresh the
        // user info; on failure the server message is shown and logged.
        SeeUApiDelete.deletePhoto(photo.fileObjectId, new AVOnApiCallBackListener<Object>() {
            @Override
            public void onResponse(Object result) {
                NotificationsUtil.newShow("删除成功");
                ((PersonalEditActivity) context).refreshUserInfo();
            }

            @Override
            public void onError(AVException error) {
                NotificationsUtil.newShow(error.getMessage());
                Log.e("删除相册", error.getMessage());
            }
        });
    }


    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        // For the owner, position 0 is the inserted add cell and position 1 opens the avatar
        // picker. Position 7 opens the album for any viewer, and other positions do nothing.
        if (position == 0 && whetherSelf) {
            uploadPhoto();
        } else if (position == 1 && whetherSelf) {
            editAvatarEvent();
        } else if (position == 7) {
            AlbumActivity.start(context, user.getObjectId(), true);
        }
    }

    /**
     * 上传图片
     */
    private void uploadPhoto() {
        Intent photoPickerIntent = new Intent(context, PhotoPickerActivity.class);
        // Up to 9 images per pick; the result comes back under request code 10.
        photoPickerIntent.putExtra("MAX_COUNT", 9);
        photoPickerIntent.putExtra("SHOW_CAMERA", true);
        ((Activity) context).startActivityForResult(photoPickerIntent, 10);
    }

    // 刷新数据
    public void refresh(List<MyPhoto> mPhotos, boolean whetherSelf) {
        this.whetherSelf = whetherSelf;
        // This changes the caller's list: the add cell is inserted at index 0 of mPhotos itself,
        // not of a copy.
        if (whetherSelf) {
            MyPhoto addPhoto = new MyPhoto("add");
            mPhotos.add(0, addPhoto);
        }
        // The size is measured after the add cell is inserted, e.g. 4 photos plus the add cell
        // make 5 items and give half the screen width.
        if (mPhotos.size() > 4) {
            photoRecycleView.getLayoutParams().height = Utils.getScreenWidth() / 2;
        } else {
            photoRecycleView.getLayoutParams().height = Utils.getScreenWidth() / 4;
        }
        // Items are dropped from the end until at most 8 remain.
        while (mPhotos.size() > 8) {
            mPhotos.remove(mPhotos.size() - 1);
        }
        // With 8 items left, the last one becomes the more cell. e.g. an owner with 10 photos has
        // 11 items, trimmed to 8, and item 7 is flagged, which matches the position 7 check in
        // onRVItemClick.
        if (mPhotos.size() == 8) {
            mPhotos.get(7).flag = "more";
        }
        // Each refresh creates a fresh adapter; whetherSelf and the owner's object id are passed
        // through to it.
        photoAdapter = new PhotoAdapter(photoRecycleView, R.layout.new_item_photo, whetherSelf, user.getObjectId());
        photoAdapter.setOnDeleteListener(this);
        photoAdapter.setOnRVItemClickListener(this);
        photoAdapter.setDatas(new ArrayList<PhotoItem>(mPhotos));
        photoRecycleView.setAdapter(photoAdapter);
    }
}

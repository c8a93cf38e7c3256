/*
 * Shows a user's photos in a four-column grid inside a list row and handles editing them.
 * bindPhotos prepares the list and builds the PhotoAdapter. b reacts to a tapped grid position,
 * and onClick reacts to a delete tap; hasMine decides whether the front cells act as pick buttons.
 * Picks go out through startActivityForResult, so results return to the host activity. A confirmed
 * delete calls the cloud API and then the host's refreshUserInfo.
 */
package im.yifei.seeu.module.user2.holders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.module.common.activity.PhotoPickerActivity;
import im.yifei.seeu.module.user.activity.AlbumActivity;
import im.yifei.seeu.module.user2.PersonalEditActivity;
import im.yifei.seeu.module.user2.PhotoAdapter;
import im.yifei.seeu.module.user2.PhotoAdapter.OnPhotoDeleteListener;
import im.yifei.seeu.module.user2.photo.PhotoItem;
import util.ToastUtils;

import java.util.List;

public class PhotoEditHolder extends RecyclerView.ViewHolder
        implements cn.bingoogolapple.androidcommon.adapter.f, OnPhotoDeleteListener {
    Context context;
    RecyclerView recyclerView;
    PhotoAdapter photoAdapter;
    User user;
    boolean hasMine;

    /**
     * The context must be an Activity, because the picks cast it, and a PersonalEditActivity for
     * deletions. bindPhotos changes datas in place.
     */
    public PhotoEditHolder(View view, List<PhotoItem> datas, User user, boolean hasMine) {
        super(view);
        this.user = user;
        context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.photoRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 4));
        bindPhotos(datas, hasMine);
    }

    /**
     * Opens the picker for one photo with the camera option, under request code 11 so the host can
     * tell it from the multi-pick code 10.
     */
    private void pickSinglePhoto() {
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("MAX_COUNT", 1);
        intent.putExtra("SHOW_CAMERA", true);
        ((Activity)context).startActivityForResult(intent, 11);
    }

    /**
     * Like pickSinglePhoto, but allows up to nine photos and uses request code 10.
     */
    private void pickMultiplePhotos() {
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("MAX_COUNT", 9);
        intent.putExtra("SHOW_CAMERA", true);
        ((Activity)context).startActivityForResult(intent, 10);
    }

    /**
     * Only the positive button deletes; both buttons dismiss the dialog.
     */
    private void confirmDelete(final PhotoItem item) {
        View dialog_view = View.inflate(context, R.layout.dialog_delete_photo, null);
        final Dialog dialog = new Dialog(context, R.style.mydialog);

        dialog_view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog_view.findViewById(R.id.bt_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhoto(item);
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialog_view);
        dialog.show();
    }

    /**
     * On failure the message is toasted and logged. On success the grid itself is not edited here;
     * refreshUserInfo is called on the host, which must be a PersonalEditActivity.
     */
    public void deletePhoto(PhotoItem item) {
        CloudApi.sortOrDeletePhotos(item.objectId, new ApiCallback<Object>() {
            @Override
            public void onError(AVException e) {
                ToastUtils.showShort(e.getMessage());
                Log.e("删除相册",e.getMessage());
            }

            @Override
            public void onSuccess(Object o) {
                ToastUtils.showShort("删除成功");
                ((PersonalEditActivity) context).refreshUserInfo();
            }
        });
    }

    /**
     * For one's own photos an "add" item goes to index 0, shifting every photo one place right.
     * The height uses the size after that insert: above four items means two rows (half the short
     * side), otherwise one row (a quarter). Example: nine photos plus add make 10, so the height
     * is half; the list is cut to 8 and item 7 becomes "more".
     */
    public void bindPhotos(List<PhotoItem> datas, boolean hasMine) {
        this.hasMine = hasMine;
        if (hasMine) {
            datas.add(0, new PhotoItem("add"));
        }

        // resize recyclerView to 1/2 or 1/4 of the short screen side
        if (datas.size() > 4) {
            recyclerView.getLayoutParams().height = util.AppConfig.getShortSide() / 2;
        } else {
            recyclerView.getLayoutParams().height = util.AppConfig.getShortSide() / 4;
        }

        // 保证不超过8个显示
        while(datas.size() > 8){
            datas.remove(datas.size()-1);
        }
        if(datas.size() == 8){
            datas.get(7).type = "more";
        }

        // A new adapter is built on each call, replacing any earlier one.
        photoAdapter = new PhotoAdapter(recyclerView, R.layout.new_item_photo, hasMine,user.getObjectId());
        photoAdapter.setOnDeleteListener(this);
        photoAdapter.a(this);
        photoAdapter.setDatas(datas);
        recyclerView.setAdapter(photoAdapter);
    }

    @Override
    public void b(ViewGroup viewGroup, View view, int position) {
        // Positions 0 and 1 have actions on one's own photos, and 7 on any; other cells are
        // handled by the adapter's own listeners.
        if (hasMine && position == 0) {
            pickMultiplePhotos();
        } else if (hasMine && position == 1) {
            pickSinglePhoto();
        }else if (position == 7) {
            AlbumActivity.start(context,user.getObjectId(),true);
        }
    }

    @Override
    public void onClick(View view, PhotoItem item) {
        switch (view.getId()) {
            case R.id.iv_delete:
                confirmDelete(item);
                break;
            default:
                break;
        }
    }

}

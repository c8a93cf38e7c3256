/*
 * Fills square photo cells for a grid of PhotoItem entries, passing view ids with View.VISIBLE or
 * View.GONE to the helper. The add item gets only the add view, and only when userId is the
 * logged-in user's id. Other items load the photo's small URL and show an avatar badge, a more
 * badge, or else a delete view that follows showDelete. Clicks on iv_delete are passed, with their
 * item, to the OnPhotoDeleteListener registered through setOnDeleteListener.
 */
package im.yifei.seeu.module.user2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.h;
import cn.bingoogolapple.androidcommon.adapter.j;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.user2.photo.PhotoItem;
import util.AppConfig;

public class PhotoAdapter extends h<PhotoItem>
        implements View.OnClickListener {

    /**
     * Cell edge in pixels is a quarter of the screen's short side, e.g. 1080 gives 270, and it is
     * used for both width and height so cells are square.
     */
    private int itemSize = AppConfig.getShortSide() / 4;
    private boolean showDelete = false;
    private String userId;


    public PhotoAdapter(RecyclerView recyclerView, int itemLayoutId, boolean showDelete,String userId) {
        super(recyclerView, itemLayoutId);
        this.showDelete = showDelete;
        this.userId=userId;

    }

    @Override
    protected void a(final j helper, int position, final PhotoItem item) {
        final ImageView imgv = (ImageView) helper.c(R.id.image);
        View itemContainer = helper.c(R.id.container);
        itemContainer.getLayoutParams().width = itemSize;
        itemContainer.getLayoutParams().height = itemSize;
        if (item.isAddItem()) {
            helper.a(R.id.image, View.GONE);
            // The add view is shown only when the profile's userId equals the logged-in user's
            // object id; a null userId never matches.
            if (User.getCurrentUser().getObjectId().equals(userId)) {
                helper.a(R.id.add, View.VISIBLE);
            }else{
                helper.a(R.id.add, View.GONE);
            }
        } else {
            helper.a(R.id.image, View.VISIBLE);
            helper.a(R.id.add, View.GONE);
            if(item.photo!=null){
                ImageLoaderHelper.displayImage(imgv, item.photo.smallUrl);
            }

            // Both badges are first passed GONE so a reused cell keeps neither before the avatar
            // or more case picks one.
            helper.a(R.id.isMyAvatar, View.GONE);
            helper.a(R.id.more, View.GONE);
            if (item.isAvatar()) {
                helper.a(R.id.isMyAvatar, View.VISIBLE);
            } else if (item.isMore()) {
                helper.a(R.id.more, View.VISIBLE);
            } else {
                //头像和更多不显示删除键
                helper.a(R.id.iv_delete, showDelete ? View.VISIBLE : View.GONE);
            }
            // A new listener is attached on each bind so the click carries the item now bound to
            // this cell.
            helper.c(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is read at click time, so setOnDeleteListener may be called after
                    // binding; with none set the click does nothing.
                    if (listener != null) {
                        listener.onClick(v, item);
                    }
                }
            });
        }
    }

    OnPhotoDeleteListener listener;


    public void setOnDeleteListener(OnPhotoDeleteListener listener) {

        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    public interface OnPhotoDeleteListener {
        void onClick(View view, PhotoItem item);
    }
}

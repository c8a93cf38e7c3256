/*
 * Lays out an editable profile as RecyclerView rows: photo editor at position 0, basic info at 1,
 * an add-video button at 2, and one thumbnail per entry of the inherited mVideos from position 3
 * on. A local video being uploaded is kept at mVideos index 0, so it sits at adapter row 3;
 * setLocalVideo inserts or replaces it there, and the retry button refreshes that row. Video rows
 * show an upload state read from each Video's getPosition value and a review badge from getCheck.
 */
package im.yifei.seeu.module.user2.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.AVFile;

import im.yifei.seeu.R;
import im.yifei.seeu.app.PrefsHelper;
import util.DateUtils2;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user2.UserInfoAdapter;
import im.yifei.seeu.module.user2.holders.PhotoEditHolder;
import im.yifei.seeu.module.user2.holders.ProfileBasicHolder;
import im.yifei.seeu.module.user2.photo.PhotoItem;
import im.yifei.seeu.module.video.VideoUploadService;
import im.yifei.seeu.module.video.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据编辑适配器
 */
public class UserEditAdapter extends UserInfoAdapter {
    /**
     * The profile being edited; buildItems and the photo and info holders read it. setUser only
     * swaps the reference and notifies no rows.
     */
    User user2;

    public UserEditAdapter(Context context, User user) {
        super(context, user);
        user2 = user;
    }

    @Override
    public int getFixedItemCount() {
        return 2;//고정 항목 개수
    }

    /**
     * Adapter row to list index is position minus 3 (two fixed rows plus the add button), e.g. row
     * 5 removes mVideos[2]; only that row is notified as removed.
     */
    public void removeItem(int position) {
        mVideos.remove(position - 3);//从视频数组中移除
        notifyItemRemoved(position);
    }

    public void setUser(User user) {
        user2 = user;
    }

    @Override
    public void setLocalVideo(Video localVideo) {
        // Clearing draftParams makes the next retry read the upload parameters from prefs again
        // for this local video.
        draftParams = null;
        // The first local video is inserted at index 0, which is adapter row 3; later calls
        // replace index 0 and refresh row 3 instead of adding rows.
        if (this.mLocalVideo == null) {
            this.mLocalVideo = localVideo;
            mVideos.add(0, localVideo);//把localVideo添加到视频数组的前面
            notifyItemInserted(3);
        } else {
            this.mVideos.set(0, localVideo);
            notifyItemChanged(3);
        }
    }

    /**
     * Avatar first, typed "avatar" only when user2 is the current user, then at most 7 photos with
     * the seventh typed "more". With 10 photos this gives 8 items, the last typed "more".
     */
    public List buildItems() {
        List items = new ArrayList<>();
        PhotoItem avatar = new PhotoItem();
        if (User.getCurrentUser().getObjectId().equals(user2.getObjectId())){
            avatar.type="avatar";
        }
        avatar.setPhotoFile(user2.getAVFile("avatar"));
        items.add(avatar);
        List<AVFile> photos = user2.getList("photos");
        for (int i = 0; i < photos.size() && i < 7; i++) {
            AVFile photo = photos.get(i);
            PhotoItem item = new PhotoItem();
            if (i == 6){
                item.type = "more";
            }
            item.setPhotoFile(photo);
            items.add(item);
        }
        return items;
    }

    @Override
    public int getItemCount() {
        // Two fixed rows, one row per video and the add button: 4 videos give 7 rows.
        return getFixedItemCount() + mVideos.size() + 1;//加1为添加视频按钮
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets type 1, row 1 type 3, and every later row, the add button included, type 6;
        // onCreateViewHolder maps these to holders.
        switch (position) {
            case 0:
                return 1;
            case 1:
                return 3;
            default:
                return 6;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The photo row rebuilds its items on each bind. The info row binds User.getCurrentUser()
        // rather than user2.
        if (position == 0) {
            ((PhotoEditHolder) holder).bindPhotos(buildItems(),true);
        }
        if (position == 1) {
            ((ProfileBasicHolder) holder).bindUser(User.getCurrentUser());
        }
        // Rows from 2 on all use ThumbViewHolder with a square container of itemSize; row 2 is the
        // add button and the rows after it are videos.
        if (position >= getFixedItemCount()) {
            ImageView thumb = ((ThumbViewHolder) holder).thumbImage;
            ((ThumbViewHolder) holder).container.getLayoutParams().width = itemSize;
            ((ThumbViewHolder) holder).container.getLayoutParams().height = itemSize;
            if (position == getFixedItemCount()) {
                //显示添加视频按钮
                ((ThumbViewHolder) holder).addButton.setVisibility(View.VISIBLE);
                ((ThumbViewHolder) holder).deleteButton.setVisibility(View.GONE);
            } else {
                ((ThumbViewHolder) holder).addButton.setVisibility(View.GONE);
                // Subtract the 2 fixed rows and the add button: row 3 is mVideos[0].
                int realPosition = position - getFixedItemCount() - 1;
                // getPosition() on a Video holds the upload state tested below; a value outside 0
                // to 3 leaves the thumbnail and overlay as the recycled row had them.
                int status = mVideos.get(realPosition).getPosition();
                if (status==0){
                    //已上传
                    ImageLoaderHelper.displaySquareImage(null,thumb,mVideos.get(realPosition).getLargeThumbnailUrl());

                    ((ThumbViewHolder) holder).progressBackground.setVisibility(View.GONE);
                }else if (status==1){
                    //上传中
                    ImageLoaderHelper.displaySquareImage(null,thumb,"file://"+mVideos.get(realPosition).getFilePath());
                    ((ThumbViewHolder) holder).progressBackground.setVisibility(View.VISIBLE);
                    ((ThumbViewHolder) holder).reuploadText.setVisibility(View.GONE);
                    ((ThumbViewHolder) holder).uploadingText.setVisibility(View.VISIBLE);
                }else if (status==2){
                    //上传失败，点击重新上传
                    ImageLoaderHelper.displaySquareImage(null,thumb,"file://"+mVideos.get(realPosition).getFilePath());
                    ((ThumbViewHolder) holder).progressBackground.setVisibility(View.VISIBLE);
                    ((ThumbViewHolder) holder).reuploadText.setVisibility(View.VISIBLE);
                    ((ThumbViewHolder) holder).uploadingText.setVisibility(View.GONE);
                    ((ThumbViewHolder) holder).reuploadText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // Draft upload parameters are read from prefs once per local video and then reused. A
                            // retry marks videos index 0 as uploading and refreshes row 3, which
                            // relies on the local video sitting at the front.
                            if (draftParams == null) {
                                draftParams = PrefsHelper.getVideoUploadInfo(v.getContext());
                            }
                            // The five draft fields are copied from the prefs map into the intent
                            // under the same keys, each cast to String.
                            intent.putExtra("thum", (String) draftParams.get("thum"));
                            intent.putExtra("videoPath", (String) draftParams.get("videoPath"));
                            intent.putExtra("description", (String) draftParams.get("description"));
                            intent.putExtra("address", (String) draftParams.get("address"));
                            intent.putExtra("eventId", (String) draftParams.get("eventId"));
                            VideoUploadService.start(v.getContext(), intent);
                            mVideos.get(0).setPosition(1);
                            notifyItemChanged(3);
                        }
                    });
                }else if (status==3){
                    //未上传
                    ImageLoaderHelper.displaySquareImage(null,thumb,"file://"+mVideos.get(realPosition).getFilePath());
                    ((ThumbViewHolder) holder).progressBackground.setVisibility(View.GONE);
                }
                ((ThumbViewHolder) holder).timeText.setText(DateUtils2.formatRelativeTime(mVideos.get(realPosition).getCreatedAt()));
                ((ThumbViewHolder) holder).addressText.setText(mVideos.get(realPosition).getAddress());
                // getCheck() must be non-null; three known review labels each pick a badge and any
                // other value hides it.
                if (mVideos.get(realPosition).getCheck().equals("已推荐")){
                    ((ThumbViewHolder) holder).checkImage.setImageResource(R.drawable.iv_pat_recommend);
                    ((ThumbViewHolder) holder).checkImage.setVisibility(View.VISIBLE);
                }else if (mVideos.get(realPosition).getCheck().equals("审核中")){
                    ((ThumbViewHolder) holder).checkImage.setImageResource(R.drawable.iv_pat_auditing);
                    ((ThumbViewHolder) holder).checkImage.setVisibility(View.VISIBLE);
                }else if (mVideos.get(realPosition).getCheck().equals("已和谐")){
                    ((ThumbViewHolder) holder).checkImage.setImageResource(R.drawable.iv_pat_harmonious);
                    ((ThumbViewHolder) holder).checkImage.setVisibility(View.VISIBLE);
                }else {
                    ((ThumbViewHolder) holder).checkImage.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                // The photo holder receives mPhotoItems at creation, while each bind hands it a
                // fresh buildItems() list.
                holder = new PhotoEditHolder(mInflater.inflate(R.layout.include_user_photo_edit, parent, false), mPhotoItems, user2, true);
                break;
            case 3:
                holder = new ProfileBasicHolder(mInflater.inflate(R.layout.include_user_base_info_edit, parent, false), user2);
                break;
            case 6:
                // The add button and video thumbnails share the new_item_video layout.
                holder = new ThumbViewHolder(mInflater.inflate(R.layout.new_item_video,parent,false),listener,true);
                break;
            // Any other type leaves holder null.
            default:
                break;
        }
        return holder;
    }
}

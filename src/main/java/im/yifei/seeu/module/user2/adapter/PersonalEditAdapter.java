/*
 * A RecyclerView adapter for editing a user's own profile page. Position 0 is a photo strip and
 * position 1 is the base-info block. Position 2 is an "add video" tile, and each later position
 * shows one video from the inherited videos list. onCreateViewHolder builds holders from the view
 * types that getItemViewType returns, and onBindViewHolder fills them. The user field feeds the
 * photo and info holders. addVideo and deleteVideo edit videos and call the matching notify
 * method, so the list position and the adapter position stay offset by 3.
 */
package im.yifei.seeu.module.user2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.AVFile;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user2.PersonalAdapter;
import im.yifei.seeu.module.user2.holder.BaseInfoHolder;
import im.yifei.seeu.module.user2.holder.PhotoHolder;
import im.yifei.seeu.module.user2.model.MyPhoto;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalEditAdapter extends PersonalAdapter {
    /**
     * User whose avatar and photos build the photo strip; changeUser replaces it.
     */
    User user;


    public PersonalEditAdapter(Context context, User user) {
        super(context, user);
        this.user = user;
    }

    /**
     * Only swaps the field and triggers no redraw, so holders already created keep the user they
     * were given until the next rebind or creation.
     */
    public void changeUser(User user) {
        this.user = user;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //必须选择与布局文件对应的布局填充器去加载。
        RecyclerView.ViewHolder viewHolder = null;
        // The cases must match the values from getItemViewType; any other type would return a null
        // holder.
        switch (viewType) {

            case 1:
                viewHolder = new PhotoHolder(layoutInflater.inflate(R.layout.include_user_photo_edit, parent, false), myPhotos, user, true);

                break;
            case 3:
                viewHolder = new BaseInfoHolder(layoutInflater.inflate(R.layout.include_user_base_info_edit, parent, false), user);
                break;
            case 5:
                viewHolder = new VideoHolder(layoutInflater.inflate(R.layout.new_item_video, parent, false), listener, true);
                break;
        }
        return viewHolder;
    }


    // 0: photos, 1: base info, rest: videos
    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        switch (position) {
            case 0:
                viewType = 1;
                break;
            case 1:
                viewType = 3;
                break;
            default:
                viewType = 5;
                break;
        }
        return viewType;
    }

    @Override
    public int getInfoCount() {
        return 2;
    }

    // info items, videos and the "add" item
    @Override
    public int getItemCount() {
        // For example, with 4 videos the count is 2 + 4 + 1 = 7, and the add tile sits at position
        // 2.
        return getInfoCount() + videos.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base-info row refreshes from User.getCurrentUser() rather than the user field, while
        // the photo row is rebuilt from the field via getEditPhotoList.
        if (position == 0) {
            ((PhotoHolder) holder).refresh(getEditPhotoList(), true);
        }
        if (position == 1) {
            ((BaseInfoHolder) holder).refresh(User.getCurrentUser());
        }

        if (position >= getInfoCount()) {
            // Every video cell, including the add tile, is forced square at videoWidth before its
            // content is chosen.
            ImageView iv_thum = ((VideoHolder) holder).iv_thum;
            ((VideoHolder) holder).container.getLayoutParams().width = videoWidth;
            ((VideoHolder) holder).container.getLayoutParams().height = videoWidth;
            // Position 2 is the add tile, so it shows the add control and hides the delete button
            // and the status badge.
            if (position == getInfoCount()) {
                ((VideoHolder) holder).add.setVisibility(View.VISIBLE);
                ((VideoHolder) holder).delete.setVisibility(View.GONE);
                ((VideoHolder) holder).mImagCheck.setVisibility(View.GONE);
            } else {
                ((VideoHolder) holder).add.setVisibility(View.GONE);
                ((VideoHolder) holder).delete.setVisibility(View.VISIBLE);

                // Maps the adapter position to the list index by skipping the two info rows and
                // the add tile, so position 3 reads videos[0] and position 5 reads videos[2].
                int videoIndex = position - getInfoCount() - 1;

                if (videos.get(videoIndex).getHasUp()) {
                    ModifiedPictures.urlAvatarSquare(null, iv_thum, videos.get(videoIndex).getImageUrl());
                } else {
                    ModifiedPictures.urlAvatarSquare(null, iv_thum, "file://" + videos.get(videoIndex).getLocalUrl());
                }
                ((VideoHolder) holder).time.setText(DateUtils.getTimeFormatText(videos.get(videoIndex).getCreatedAt()));
                ((VideoHolder) holder).address.setText(videos.get(videoIndex).getDescription());

                // Each of the three recognised status strings selects its own badge drawable; any
                // other status hides the badge, which matters because recycled holders may still
                // show an old one.
                if (videos.get(videoIndex).getStatuse().equals("已推荐")) {
                    ((VideoHolder) holder).mImagCheck.setImageResource(R.drawable.iv_pat_recommend);
                    ((VideoHolder) holder).mImagCheck.setVisibility(View.VISIBLE);
                } else if (videos.get(videoIndex).getStatuse().equals("审核中")) {
                    ((VideoHolder) holder).mImagCheck.setImageResource(R.drawable.iv_pat_auditing);
                    ((VideoHolder) holder).mImagCheck.setVisibility(View.VISIBLE);
                } else if (videos.get(videoIndex).getStatuse().equals("已和谐")) {
                    ((VideoHolder) holder).mImagCheck.setImageResource(R.drawable.iv_pat_harmonious);
                    ((VideoHolder) holder).mImagCheck.setVisibility(View.VISIBLE);
                } else {
                    ((VideoHolder) holder).mImagCheck.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * The new video goes to the head of the list, which is adapter position 3, just after the add
     * tile.
     */
    public void addVideo(final Video video) {
        videos.add(0, video);
        notifyItemInserted(3);
    }


    /**
     * Builds the avatar plus at most 7 photos. With 10 photos the list has 8 entries and the last
     * one is flagged "more"; with 3 photos it has 4 entries and no "more" flag.
     */
    public List getEditPhotoList() {
        List<MyPhoto> myPhotoList = new ArrayList<>();
        MyPhoto myPhoto = new MyPhoto();
        // The avatar entry is flagged only when the edited user is the logged-in user.
        if (User.getCurrentUser().getObjectId().equals(user.getObjectId())) {
            myPhoto.flag = "avatar";
        }

        myPhoto.initPhoto(user.getAVFile("avatar"));
        myPhotoList.add(myPhoto);
        List<AVFile> photos = user.getList("photos");
        for (int i = 0; i < photos.size() && i < 7; ++i) {
            AVFile photo = photos.get(i);
            MyPhoto myPhoto1 = new MyPhoto();
            if (i == 6) {
                myPhoto1.flag = "more";
            }
            myPhoto1.initPhoto(photo);
            myPhotoList.add(myPhoto1);
        }
        return myPhotoList;
    }

    /**
     * Takes an adapter position, not a list index, and subtracts 3 to reach the video; position 3
     * removes videos[0].
     */
    public void deleteVideo(int index) {
        videos.remove(index - 3);
        notifyItemRemoved(index);
    }

}

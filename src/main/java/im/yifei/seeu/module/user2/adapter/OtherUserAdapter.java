/*
 * Lays out a user profile as five fixed header rows at positions 0–4, followed by one row per
 * video. View types depend on position alone. Header holders receive the User or the photo list
 * when they are created, and only video rows are bound afterwards, at video index position minus
 * 5. When the list uses a GridLayoutManager, header rows span the full width and each video takes
 * one span. Video taps go to the listener from setOnItemClickListener, which each holder copies
 * when it is created.
 */
package im.yifei.seeu.module.user2.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user2.holder.AgeHolder;
import im.yifei.seeu.module.user2.holder.AttentionHoder;
import im.yifei.seeu.module.user2.holder.IdSignatureHolder;
import im.yifei.seeu.module.user2.holder.PhoteHolder;
import im.yifei.seeu.module.user2.holder.StatusHolder;
import im.yifei.seeu.module.user2.model.MyPhoto;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.utils.DateUtils;
import im.yifei.seeu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OtherUserAdapter extends RecyclerView.Adapter {

    private final int PHOTO = 1;
    private final int AGE = 2;
    private final int ATTENTION = 3;
    private final int IDANDSIGNATURE = 4;
    private final int STATUS = 5;
    private final int VIDEO = 6;

    /**
     * The side length of the square video thumbnails; for example, a 1080px screen gives 540, so
     * two fit per row.
     */
    private int videoWidth = Utils.screenWidth / 2;

    private LayoutInflater layoutInflater;
    private User user;
    private List<Video> videos;
    private List<MyPhoto> myPhotos;
    private MyItemClickListener listener;



    public OtherUserAdapter(Context context, User user) {
        layoutInflater = LayoutInflater.from(context);
        this.user = user;
        videos = user.getVideoList();
        myPhotos = getPhotoList();
    }

    /**
     * Builds the avatar entry first, then at most seven entries from the "photos" list, so the
     * result has at most eight items. The seventh photo (i == 6) is flagged "more". The avatar is
     * flagged "avatar" only when the profile belongs to the current user.
     */
    public List getPhotoList() {
        List<MyPhoto> photoList = new ArrayList<>();
        MyPhoto avatarPhoto = new MyPhoto();

        if (User.getCurrentUser().getObjectId().equals(user.getObjectId()))
            avatarPhoto.flag = "avatar";
        avatarPhoto.initPhoto(user.getAVFile("avatar"));
        photoList.add(avatarPhoto);

        List list = user.getList("photos");
        for (int i = 0; i < list.size() && i < 7; i++) {
            AVFile avFile = (AVFile) list.get(i);
            MyPhoto photo = new MyPhoto();
            if (i == 6)
                photo.flag = "more";
            photo.initPhoto(avFile);
            photoList.add(photo);
        }

        return photoList;
    }

    public interface MyItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Positions 0–4 each map to one header type, and any position from 5 up is a video row.
        switch (position) {
            case 0:
                type = PHOTO;
                break;
            case 1:
                type = AGE;
                break;
            case 2:
                type = ATTENTION;
                break;
            case 3:
                type = IDANDSIGNATURE;
                break;
            case 4:
                type = STATUS;
                break;
            default:
                type = VIDEO;
                break;
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case PHOTO:
                viewHolder = new PhoteHolder(layoutInflater.inflate(R.layout.include_user_photo,
                        parent, false), myPhotos, user.getObjectId());
                break;

            case AGE:
                viewHolder = new AgeHolder(layoutInflater.inflate(R.layout.include_user_base_info,
                        parent, false), user);
                break;
            case ATTENTION:
                viewHolder = new AttentionHoder(layoutInflater.inflate(R.layout.include_attention, parent, false), user);
                break;
            case IDANDSIGNATURE:
                viewHolder = new IdSignatureHolder(layoutInflater.inflate(R.layout.include_user_id_sig
                        , parent, false), user);
                break;
            case STATUS:
                viewHolder = new StatusHolder(layoutInflater.inflate(R.layout.include_status
                        , parent, false), user);
                break;
            case VIDEO:
                viewHolder = new VideoHolder(layoutInflater.inflate(R.layout.new_item_video, parent, false)
                        , listener);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows get their data when they are created, so only video rows are bound here.
        // Each one gets its thumbnail, a square container of videoWidth, the formatted creation
        // time, and the description shown in the address field.
        if (position >= 5) {
            ImageView iv_thum = ((VideoHolder) holder).iv_thum;
            Context context = null;
            ModifiedPictures.urlAvatarSquare(context, iv_thum, videos.get(position - 5).getImageUrl());
            // 通过计算，给视频缩略图布局的宽高赋值
            ((VideoHolder) holder).container.getLayoutParams().width = videoWidth;
            ((VideoHolder) holder).container.getLayoutParams().height = videoWidth;
            ((VideoHolder) holder).time.setText(DateUtils.getTimeFormatText(videos.get(position-5).getCreatedAt()));
            ((VideoHolder) holder).address.setText(videos.get(position-5).getDescription());
        }
    }

    @Override
    public int getItemCount() {
        // Five header rows plus one per video; for example, 3 videos give 8 items, with positions
        // 5–7 mapping to videos 0–2.
        return videos.size() + 5;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header types 1–5 are all below VIDEO, so they take the full span count. With
                    // a span count of 2, videos are laid out two per row.
                    return getItemViewType(position) < VIDEO ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Must be called before the video holders are created, because each holder keeps its own copy
     * of the listener it was given.
     */
    public void setOnItemClickListener(MyItemClickListener listener) {
        this.listener = listener;
    }

    class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private MyItemClickListener mListener;

        ImageView iv_thum;
        TextView address;
        TextView time;
        View container;

        public VideoHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            iv_thum = (ImageView) itemView.findViewById(R.id.iv_thum);
            address = (TextView) itemView.findViewById(R.id.tv_adress);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            container = itemView.findViewById(R.id.container);

            mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the adapter position, not the video index; subtract 5 to reach the entry in
            // videos.
            if (mListener != null)
                mListener.onItemClick(v, getPosition());
        }
    }
}

/*
 * Shows a read-only user profile card as a RecyclerView: five fixed header rows (photos, base
 * info, follow and praise, id and signature, status) followed by one cell per video from
 * user.getVideos(). Header holders get the user when created and are not rebound; onBindViewHolder
 * fills only video cells. On a GridLayoutManager the span lookup makes headers full width and
 * videos one cell each. The follow holder is kept so setAttentionState can update it later, and
 * video taps go to an ItemClickListener with the adapter position.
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
import util.AppConfig;
import util.DateUtils2;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user2.holders.PhotoGridHolder;
import im.yifei.seeu.module.user2.holders.PraiseAttentionHolder;
import im.yifei.seeu.module.user2.holders.ProfileIdHolder;
import im.yifei.seeu.module.user2.holders.ProfileInfoHolder;
import im.yifei.seeu.module.user2.holders.VideoEmptyHolder;
import im.yifei.seeu.module.user2.photo.PhotoItem;
import im.yifei.seeu.module.video.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料卡适配器
 */
public class UserProfileAdapter extends RecyclerView.Adapter {
    /**
     * Type values are ordered so that video is the largest; the span lookup relies on every header
     * type being below viewTypeVideo.
     */
    private final int viewTypeBaseInfo = 2;
    private final int viewTypePhotos = 1;
    private final int viewTypeIdSig = 4;
    private final int viewTypeAttention = 3;
    private final int viewTypeStatus = 5;
    private final int viewTypeVideo = 6;
    /**
     * Video cells are square at half of AppConfig.shortSide, read when the adapter is created.
     */
    private int photoSize = AppConfig.shortSide / 2;
    /**
     * Set when the follow row's holder is created; null until then.
     */
    private PraiseAttentionHolder attentionHolder;
    private ItemClickListener itemClickListener;

    private LayoutInflater inflater;
    private List items;
    private User user;
    private List<Video> videos;

    public UserProfileAdapter(Context context, User user) {
        inflater = LayoutInflater.from(context);
        this.user = user;
        videos = user.getVideos();
        // Photo items are built once here and handed to the photo holder when it is created.
        items = buildItems();
    }

    /**
     * Avatar first, typed "avatar" for the current user, then at most 7 photos with the seventh
     * typed "more".
     */
    public List buildItems() {
        List items = new ArrayList<>();
        PhotoItem avatar = new PhotoItem();
        if (User.getCurrentUser().getObjectId().equals(user.getObjectId())){
            avatar.type="avatar";
        }
        avatar.setPhotoFile(user.getAVFile("avatar"));
        items.add(avatar);
        List<AVFile> photos = user.getList("photos");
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

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setAttentionState(boolean attention, boolean paise){
        // Calls made before the follow row's holder exists are dropped, since attentionHolder is
        // still null.
        if (attentionHolder!=null){
            attentionHolder.updateFollowState(attention,paise);
        }
    }

    @Override
    public int getItemCount() {
        // Five header rows plus one per video: 3 videos give 8 rows.
        return videos.size() + 5;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return viewTypePhotos;
            case 1:
                return viewTypeBaseInfo;
            case 2:
                return viewTypeAttention;
            case 3:
                return viewTypeIdSig;
            case 4:
                return viewTypeStatus;
            default:
                return viewTypeVideo;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager already set on the RecyclerView when the adapter attaches gets
        // the span lookup; other managers are left as they are.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 视频以外的条目占满整行
                    boolean isHeader = getItemViewType(position) < viewTypeVideo;
                    return isHeader ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only video rows are bound; the index is position minus the 5 headers, so row 7 shows
        // videos[2].
        if (position>=5){
            ImageView thumb = ((VideoHolder) holder).thumbImage;
            ImageView staus = ((VideoHolder) holder).statusImage;
            ImageLoaderHelper.displaySquareImage(null,thumb,videos.get(position - 5).getLargeThumbnailUrl());
            ((VideoHolder) holder).container.getLayoutParams().width = photoSize;
            ((VideoHolder) holder).container.getLayoutParams().height = photoSize;
            ((VideoHolder) holder).timeText.setText(DateUtils2.formatRelativeTime(videos.get(position - 5).getCreatedAt()));
            ((VideoHolder) holder).addressText.setText(videos.get(position - 5).getAddress());
            // Only the "已推荐" label shows the badge here; every other value hides it.
            if (videos.get(position - 5).getCheck().equals("已推荐")){
                staus.setImageResource(R.drawable.iv_pat_recommend);
                staus.setVisibility(View.VISIBLE);
            }else {
                staus.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case viewTypePhotos:
                // The photo holder gets the items built in the constructor and the user's
                // objectId.
                holder = new PhotoGridHolder(inflater.inflate(R.layout.include_user_photo, parent, false),items,user.getObjectId());
                break;
            case viewTypeAttention:
                attentionHolder = new PraiseAttentionHolder(inflater.inflate(R.layout.include_attention,parent,false),user);
                holder = attentionHolder;
                break;
            case viewTypeBaseInfo:
                holder = new ProfileInfoHolder(inflater.inflate(R.layout.include_user_base_info,parent,false),user);
                break;
            case viewTypeIdSig:
                holder = new ProfileIdHolder(inflater.inflate(R.layout.include_user_id_sig,parent,false),user);
                break;
            case viewTypeStatus:
                holder = new VideoEmptyHolder(inflater.inflate(R.layout.include_status,parent,false),user);
                break;
            case viewTypeVideo:
                // The listener is captured when the holder is created, so setItemClickListener
                // must be called before video rows are created to reach them.
                holder = new VideoHolder(inflater.inflate(R.layout.new_item_video,parent,false),itemClickListener);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Looks up its views once and forwards taps on the whole item.
     */
    class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbImage;
        TextView addressText;
        TextView timeText;
        View container;
        ImageView statusImage;
        private ItemClickListener itemClickListener;

        public VideoHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);

            thumbImage = ((ImageView) itemView.findViewById(R.id.iv_thum));
            addressText = ((TextView) itemView.findViewById(R.id.tv_adress));
            timeText = ((TextView) itemView.findViewById(R.id.tv_time));
            container = itemView.findViewById(R.id.container);
            statusImage = (ImageView) itemView.findViewById(R.id.mImagCheck);

            this.itemClickListener = itemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Reports the adapter position, which counts the 5 header rows; subtract 5 to
                // index videos.
                itemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Receives taps on video cells, with the adapter position of the tapped cell.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}

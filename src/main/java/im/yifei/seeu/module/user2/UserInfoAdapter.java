/*
 * Drives a user profile list of five fixed header rows (photos, base info, attention, id and
 * signature, status) followed by one cell per video. Header holders get the user or photo items
 * when created, while onBindViewHolder fills only video cells, indexed by position minus five. A
 * pending upload read from PrefsHelper, or one passed to setLocalVideo, is kept at index 0 of the
 * video list so it shows at position 5. Its position field carries the upload state, which picks
 * the overlay and the reupload action. Under a GridLayoutManager headers span the full row and
 * videos one column each.
 */
package im.yifei.seeu.module.user2;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;

import im.yifei.seeu.R;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.user2.holders.ProfileIdHolder;
import im.yifei.seeu.module.user2.holders.PhotoGridHolder;
import im.yifei.seeu.module.user2.holders.VideoEmptyHolder;
import im.yifei.seeu.module.user2.holders.PraiseAttentionHolder;
import im.yifei.seeu.module.user2.holders.ProfileInfoHolder;
import im.yifei.seeu.module.user2.photo.PhotoItem;
import im.yifei.seeu.module.video.VideoUploadService;
import im.yifei.seeu.module.video.model.Video;
import util.AppConfig;
import util.DateUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoAdapter extends RecyclerView.Adapter {


    /**
     * The numeric order matters: the span lookup gives the full row to every type below
     * TYPE_VIDEO, which includes TYPE_ATTENTION at 5.
     */
    protected final int TYPE_PHOTO = 1;
    protected final int TYPE_BASE_INFO = 2;
    protected final int TYPE_ID_SIG = 3;
    protected final int TYPE_STATUS = 4;
    protected final int TYPE_VIDEO = 6;
    protected final int TYPE_ATTENTION = 5;
    /**
     * Video cell edge is half the short side, e.g. 1080 gives 540.
     */
    protected int itemSize;
    protected LayoutInflater mInflater;

    protected User mUser;
    protected List<Video> mVideos;
    /**
     * Upload parameters of the draft video from PrefsHelper; null when there is no draft or after
     * setLocalVideo, and then reloaded by the reupload click.
     */
    protected HashMap draftParams;
    protected Video mLocalVideo;
    protected List<PhotoItem> mPhotoItems;

    /**
     * When the saved video status is 1, a Video built from the draft's thumbnail path and
     * description is put at index 0 of the list returned by getVideos, which is adapter position
     * 5.
     */
    public UserInfoAdapter(Context context, User user) {
        itemSize = AppConfig.getShortSide() / 2;
        mInflater = LayoutInflater.from(context);

        mUser = user;
        mVideos = mUser.getVideos();
        //将要上传的视频插入到整个列表中
        if (PrefsHelper.getVideoStatus(context) == 1) {
            draftParams = PrefsHelper.getVideoUploadInfo(context);
            mLocalVideo = new Video();
            mLocalVideo.setFilePath((String) draftParams.get("thum"));
            mLocalVideo.setRemark((String) draftParams.get("description"));
            //0未上传1上传中2上传失败
            if (AppConfig.isUploading) {
                mLocalVideo.setPosition(1);
            } else {
                mLocalVideo.setPosition(2);
            }
            mVideos.add(0, mLocalVideo);
        }
        // Built once here and handed to PhotoGridHolder in onCreateViewHolder.
        mPhotoItems = loadPhotoItems();
    }


    /**
     * Headers fill positions 0 to 4 and video index p appears at position p + 5, which is why the
     * local-video notify calls use 5.
     */
    public int getFixedItemCount() {
        return 5;
    }

    /**
     * 点击监听
     */
    protected OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Inserts at the front on the first call and replaces index 0 on later calls, notifying
     * position 5 either way; clearing draftParams makes the reupload handler reread the saved
     * parameters.
     */
    public void setLocalVideo(Video mLocalVideo) {
        draftParams = null;
        if (this.mLocalVideo == null) {
            this.mLocalVideo = mLocalVideo;
            mVideos.add(0, mLocalVideo);
            notifyItemInserted(5);
        } else {
            mVideos.set(0, mLocalVideo);
            notifyItemChanged(5);


        }
    }

    /**
     * Item 0 wraps the avatar file and is typed avatar only on the viewer's own profile; then come
     * at most seven entries of the photos list, the seventh typed more. Example: 10 photos give 8
     * items with the last marked more, while 3 photos give 4 items and no more marker. The photos
     * list must be non-null, since size() is called on it.
     */
    public List loadPhotoItems() {
        List photes = new ArrayList();
        PhotoItem it = new PhotoItem();
        if (User.getCurrentUser().getObjectId().equals(mUser.getObjectId())) {
            it.type = "avatar";
        }
        AVFile file = mUser.getAVFile("avatar");
        it.setPhotoFile(file);
        photes.add(it);
        List<AVFile> avfiles = mUser.getList("photos");
        for (int i = 0; i < avfiles.size() && i < 7; i++) {
            AVFile avFile = avfiles.get(i);
            PhotoItem item = new PhotoItem();
            if (i == 6) {
                item.type = "more";
            }
            item.setPhotoFile(avFile);
            photes.add(item);
        }
        return photes;
    }

    /**
     * Removes index 0 whatever the argument is, relying on the local video being at the front;
     * with an empty list this throws IndexOutOfBoundsException.
     */
    public void removeLocalVideo(Video localVideo) {
        mVideos.remove(0);
        mLocalVideo = null;
        notifyItemRemoved(5);
    }

    @Override
    public int getItemCount() {
        // Example: 3 videos give 8 items, the last at position 7.
        return getFixedItemCount() + mVideos.size();
    }


    @Override
    public int getItemViewType(final int position) {

        int viewType = 0;
        // Positions 0 to 4 map one to one onto the header types; every position from 5 on is a
        // video.
        switch (position) {
            case 0:
                viewType = TYPE_PHOTO;
                break;
            case 1:
                viewType = TYPE_BASE_INFO;
                break;
            case 2:
                viewType = TYPE_ATTENTION;
                break;
            case 3:
                viewType = TYPE_ID_SIG;
                break;
            case 4:
                viewType = TYPE_STATUS;
                break;
            default:
                viewType = TYPE_VIDEO;
                break;

        }
        return viewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The span lookup is installed only for a GridLayoutManager; other layout managers are
        // left as they are.
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // Example: with a span count of 2, each header takes both spans and videos sit
                    // two per row.
                    int type = getItemViewType(position);
                    //视频以外的条目占满整行
                    return type < TYPE_VIDEO ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only video rows are bound here; header holders get their data through their constructors
        // instead.
        if (position >= getFixedItemCount()) {
            int p = position - getFixedItemCount();
            ImageView thumb = ((ThumbViewHolder) holder).thumbImage;
            int pos = mVideos.get(p).getPosition();
            if (pos == 0) {
                ImageLoaderHelper.displaySquareImage(null, thumb,
                        mVideos.get(p).getLargeThumbnailUrl());

                ((ThumbViewHolder) holder).progressBackground.setVisibility(View.GONE);

            } else if (pos == 1) {
                // Status 1 shows the overlay with the uploading text and hides the reupload text.
                ImageLoaderHelper.displaySquareImage(null, thumb, "file://"
                        + mVideos.get(p).getFilePath());
                ((ThumbViewHolder) holder).progressBackground.setVisibility(View.VISIBLE);
                ((ThumbViewHolder) holder).reuploadText.setVisibility(View.GONE);
                ((ThumbViewHolder) holder).uploadingText.setVisibility(View.VISIBLE);
            } else if (pos == 2) {


                // Status 2 shows the overlay with the reupload text, whose click starts the upload
                // again.
                ImageLoaderHelper.displaySquareImage(null, thumb, "file://"
                        + mVideos.get(p).getFilePath());
                ((ThumbViewHolder) holder).progressBackground.setVisibility(View.VISIBLE);
                ((ThumbViewHolder) holder).reuploadText.setVisibility(View.VISIBLE);
                ((ThumbViewHolder) holder).uploadingText.setVisibility(View.GONE);

                ((ThumbViewHolder) holder).reuploadText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        //若是上传失败的信息，取出上次的参数

                        if (draftParams == null) {
                            // draftParams is null after setLocalVideo or when no draft existed at
                            // construction, so the parameters are read again from PrefsHelper.
                            draftParams = PrefsHelper.getVideoUploadInfo(view.getContext());
                        }
                        intent.putExtra("thum", (String) draftParams.get("thum"));
                        intent.putExtra("videoPath", (String) draftParams.get("videoPath"));
                        intent.putExtra("description", (String) draftParams.get("description"));
                        intent.putExtra("address", (String) draftParams.get("address"));
                        intent.putExtra("eventId", (String) draftParams.get("eventId"));
                        VideoUploadService.start(view.getContext(), intent);
                        // Status 1 is set at index 0 and position 5 rather than at p, which
                        // matches p only while the local video is at index 0.
                        mVideos.get(0).setPosition(1);
                        notifyItemChanged(5);
                    }

                });


            } else if (pos == 3) {

                // Status 3 shows the local file without the overlay.
                ImageLoaderHelper.displaySquareImage(null, thumb, "file://"
                        + mVideos.get(p).getFilePath());
                ((ThumbViewHolder) holder).progressBackground.setVisibility(View.GONE);

            }
            ((ThumbViewHolder) holder).container.getLayoutParams().width = itemSize;
            ((ThumbViewHolder) holder).container.getLayoutParams().height = itemSize;
            ((ThumbViewHolder) holder).timeText.setText(DateUtils2.formatRelativeTime(mVideos.get(p).getCreatedAt()));
            ((ThumbViewHolder) holder).addressText.setText(mVideos.get(p).getDescription());
            // getCheck() must not return null here. Each of the three check labels picks its own
            // badge; failing those, a failed upload (status 2) gets the error badge and every
            // other case hides it.
            if (mVideos.get(p).getCheck().equals("已推荐")) {
                ((ThumbViewHolder) holder).checkImage.setImageResource(R.drawable.iv_pat_recommend);
                ((ThumbViewHolder) holder).checkImage.setVisibility(View.VISIBLE);
            } else if (mVideos.get(p).getCheck().equals("审核中")) {
                ((ThumbViewHolder) holder).checkImage.setImageResource(R.drawable.iv_pat_auditing);
                ((ThumbViewHolder) holder).checkImage.setVisibility(View.VISIBLE);
            } else if (mVideos.get(p).getCheck().equals("已和谐")) {
                ((ThumbViewHolder) holder).checkImage.setImageResource(R.drawable.iv_pat_harmonious);
                ((ThumbViewHolder) holder).checkImage.setVisibility(View.VISIBLE);
            } else if (mVideos.get(p).getPosition() == 2) {
                ((ThumbViewHolder) holder).checkImage.setImageResource(R.drawable.iv_pat_error);
                ((ThumbViewHolder) holder).checkImage.setVisibility(View.VISIBLE);
            } else {
                ((ThumbViewHolder) holder).checkImage.setVisibility(View.GONE);
            }


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // An unknown viewType leaves viewHolder null.
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case TYPE_PHOTO:
                view = mInflater.inflate(R.layout.include_user_photo,
                        parent, false);
                viewHolder = new PhotoGridHolder(view, mPhotoItems, mUser.getObjectId());
                break;
            case TYPE_BASE_INFO:
                view = mInflater.inflate(R.layout.include_user_base_info, parent, false);
                viewHolder = new ProfileInfoHolder(view, mUser);
                break;
            case TYPE_ID_SIG:
                view = mInflater.inflate(R.layout.include_user_id_sig, parent, false);
                viewHolder = new ProfileIdHolder(view, mUser);
                break;

            case TYPE_STATUS:
                view = mInflater.inflate(R.layout.include_status, parent, false);
                viewHolder = new VideoEmptyHolder(view, mUser);
                break;
            case TYPE_ATTENTION:
                view = mInflater.inflate(R.layout.include_attention, parent, false);
                viewHolder = new PraiseAttentionHolder(view, mUser);
                break;
            case TYPE_VIDEO:
                view = mInflater.inflate(
                        R.layout.new_item_video, parent,
                        false);
                // The holder keeps the listener it gets now, so setOnItemClickListener must be
                // called before video rows are created; showDelete false leaves the delete button
                // untouched.
                viewHolder = new ThumbViewHolder(view, listener, false);
                break;

        }
        return viewHolder;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * Holds one video cell's views; the whole cell and the add button report clicks to the item
     * listener with the holder's position, and the delete button does so only when showDelete is
     * true.
     */
    public class ThumbViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public OnItemClickListener clickListener;
        public ImageView thumbImage;
        public ImageView checkImage;
        public TextView addressText, reuploadText, timeText, uploadingText;
        public View deleteButton, container, addButton;

        public FrameLayout progressBackground;

        public ThumbViewHolder(View view, OnItemClickListener listener, boolean showDelete) {
            super(view);


            thumbImage = (ImageView) view.findViewById(R.id.iv_thum);
            checkImage = (ImageView) view.findViewById(R.id.mImagCheck);
            addressText = (TextView) view.findViewById(R.id.tv_adress);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            deleteButton = view.findViewById(R.id.iv_delete);
            addButton = view.findViewById(R.id.add);
            reuploadText = (TextView) view.findViewById(R.id.tv_reupload);
            uploadingText = (TextView) view.findViewById(R.id.tv_uploading);
            progressBackground = (FrameLayout) view.findViewById(R.id.fl_bg);
            container = view.findViewById(R.id.container);

            this.clickListener = listener;


            view.setOnClickListener(this);
            addButton.setOnClickListener(this);
            // When showDelete is false the delete button keeps its layout visibility and has no
            // click handler.
            if (showDelete) {
                deleteButton.setOnClickListener(this);
                deleteButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // A null listener makes clicks do nothing.
            if (clickListener != null) {
                clickListener.onItemClick(v, getPosition());
            }
        }
    }
}

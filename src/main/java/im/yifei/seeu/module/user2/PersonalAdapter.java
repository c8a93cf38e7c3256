/*
 * Builds a user profile screen as one RecyclerView list: four fixed info rows (photo strip, age,
 * id and signature, status), then one cell for each of the user's videos. The row type depends
 * only on position. onCreateViewHolder picks a holder by that type, and the info holders receive
 * the user or the photo list when they are created. onBindViewHolder fills only video cells,
 * mapping position minus getInfoCount() into the video list. When the adapter is attached to a
 * GridLayoutManager, info rows span the full row width.
 */
package im.yifei.seeu.module.user2;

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

public class PersonalAdapter extends RecyclerView.Adapter {
    /**
     * The type values are ordered so every info type is below VIDEO; the span lookup in
     * onAttachedToRecyclerView depends on that comparison.
     */
    final protected int PHOTO = 1;
    final protected int AGE = 2;
    final protected int BASE_INFO = 3;
    final protected int STATUS = 4;
    final protected int VIDEO = 5;

    protected List<MyPhoto> myPhotos;
    protected LayoutInflater layoutInflater;
    protected User user;
    protected List<Video> videos;
    /**
     * Side length of each square video cell, computed once at construction: half the screen width,
     * e.g. 540 px on a 1080 px wide screen.
     */
    protected int videoWidth = Utils.getScreenWidth() / 2;
    /**
     * Handed to each VideoHolder when it is created, so it must be set before video rows are first
     * created for those holders to report clicks.
     */
    protected MyItemClickListener listener;

    public PersonalAdapter(Context context, User user) {
        layoutInflater = LayoutInflater.from(context);
        this.user = user;
        this.videos = user.getVideoList();
        // getPhotoList reads the user field, so user must be assigned before this call.
        this.myPhotos = getPhotoList();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 3 are the fixed info rows and every later position is a video, e.g.
        // position 6 gives VIDEO.
        switch (position) {
            case 0:
                return PHOTO;
            case 1:
                return AGE;
            case 2:
                return BASE_INFO;
            case 3:
                return STATUS;
            default:
                return VIDEO;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder temp = null;
        switch (viewType) {
            case PHOTO:
                // The photo holder gets the whole list built by getPhotoList together with the
                // user's id.
                temp = new PhoteHolder(layoutInflater.inflate(R.layout.include_user_photo, parent, false), myPhotos, user.getObjectId());
                break;
            case AGE:
                temp = new AgeHolder(layoutInflater.inflate(R.layout.include_user_base_info, parent, false), user);
                break;

            case BASE_INFO:
                temp = new IdSignatureHolder(layoutInflater.inflate(R.layout.include_user_id_sig, parent, false), user);
                break;

            case STATUS:
                temp = new StatusHolder(layoutInflater.inflate(R.layout.include_status, parent, false), user);
                break;
            case VIDEO:
                // Video holders are built with isEdit false, so their delete view is never given a
                // click listener or made visible here.
                temp = new VideoHolder(layoutInflater.inflate(R.layout.new_item_video, parent, false), listener, false);
                break;
        }
        return temp;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only video rows need binding; the info rows bind themselves in their holders
        if (position >= getInfoCount()) {
            // Example: position 5 minus the 4 info rows gives video index 1.
            int index = position - getInfoCount();
            ImageView iv_thum = ((VideoHolder) holder).iv_thum;
            if (videos.get(index).getHasUp()) {
                ModifiedPictures.urlAvatarSquare(null, iv_thum, videos.get(index).getImageUrl());

            } else {
                ModifiedPictures.urlAvatarSquare(null, iv_thum, "file://" + videos.get(index).getLocalUrl());

            }
            ((VideoHolder) holder).container.getLayoutParams().width = videoWidth;
            ((VideoHolder) holder).container.getLayoutParams().height = videoWidth;
            ((VideoHolder) holder).time.setText(DateUtils.getTimeFormatText(videos.get(index).getCreatedAt()));
            ((VideoHolder) holder).address.setText(videos.get(index).getDescription());
            // Three status strings each show a matching badge; any other status hides the badge,
            // so a recycled cell keeps no badge from a previous video.
            if (videos.get(index).getStatuse().equals("已推荐")) {
                ((VideoHolder) holder).mImagCheck.setImageResource(R.drawable.iv_pat_recommend);
                ((VideoHolder) holder).mImagCheck.setVisibility(View.VISIBLE);
            } else if (videos.get(index).getStatuse().equals("审核中")) {
                ((VideoHolder) holder).mImagCheck.setImageResource(R.drawable.iv_pat_auditing);

                ((VideoHolder) holder).mImagCheck.setVisibility(View.VISIBLE);
            } else if (videos.get(index).getStatuse().equals("已和谐")) {
                ((VideoHolder) holder).mImagCheck.setImageResource(R.drawable.iv_pat_harmonious);

                ((VideoHolder) holder).mImagCheck.setVisibility(View.VISIBLE);
            } else {
                ((VideoHolder) holder).mImagCheck.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Four info rows plus one per video, so an empty video list still shows the info rows.
        return getInfoCount() + videos.size();
    }

    public int getInfoCount() {
        return 4;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Other layout managers get no span lookup.
        if (manager instanceof android.support.v7.widget.GridLayoutManager) {
            final android.support.v7.widget.GridLayoutManager gridManager = (android.support.v7.widget.GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Info rows take the whole row, videos one cell each
                    return getItemViewType(position) < VIDEO ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    public void setOnItemClickListener(MyItemClickListener mlistener) {
        listener = mlistener;
    }

    /**
     * Receives the clicked view and, when called from VideoHolder, that holder's position in the
     * type argument.
     */
    public interface MyItemClickListener {
        void onItemClick(View view, int type);
    }

    /**
     * Builds the photo strip: the avatar first, then at most 7 entries from the user's photos
     * list. The avatar gets the avatar flag only when the profile belongs to the current user. The
     * seventh photo gets the more flag. Example: 10 stored photos give 8 entries with the last
     * flagged more; 3 photos give 4 entries and no more flag.
     */
    public List getPhotoList() {
        List<MyPhoto> photos = new ArrayList<>();
        MyPhoto photo = new MyPhoto();
        if (User.getCurrentUser().getObjectId().equals(user.getObjectId())) {
            photo.flag = "avatar";
        }

        photo.initPhoto(user.getAVFile("avatar"));
        photos.add(photo);
        List<AVFile> temp = user.getList("photos");
        for (int i = 0; i < temp.size() && i < 7; i++) {
            AVFile groupPhoto = temp.get(i);
            photo = new MyPhoto();
            if (i == 6) {
                photo.flag = "more";
            }
            photo.initPhoto(groupPhoto);
            photos.add(photo);
        }
        return photos;
    }

    /**
     * Holder for one video cell; it looks up its child views once and sends clicks on the whole
     * cell and on the add view to the listener.
     */
    public class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iv_thum;
        public ImageView mImagCheck;
        public TextView address;
        public TextView time;
        public View delete;
        public View container;
        public MyItemClickListener mListener;
        public View add;

        public VideoHolder(View itemView, MyItemClickListener listener, boolean isEdit) {
            super(itemView);
            iv_thum = (ImageView) itemView.findViewById(R.id.iv_thum);
            mImagCheck = (ImageView) itemView.findViewById(R.id.mImagCheck);

            address = (TextView) itemView.findViewById(R.id.tv_adress);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            delete = itemView.findViewById(R.id.iv_delete);
            add = itemView.findViewById(R.id.add);
            container = itemView.findViewById(R.id.container);
            mListener = listener;
            itemView.setOnClickListener(this);
            add.setOnClickListener(this);
            // In edit mode the delete view also reports clicks and becomes visible.
            if (isEdit) {
                delete.setOnClickListener(this);
                delete.setVisibility(View.VISIBLE);
            }


        }


        @Override
        public void onClick(View v) {
            // Clicks are dropped when no listener was set before this holder was created.
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }
}

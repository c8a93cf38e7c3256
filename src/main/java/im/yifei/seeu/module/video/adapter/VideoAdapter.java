/*
 * RecyclerView adapter that puts a caller-supplied header at position 0 and one video cell at each
 * later position. The cell at adapter position p shows videoList[p - 1], so the item count is
 * always one more than the list size. setHeaderView must be called before the first layout,
 * because the header holder is built from that field. Each cell is sized to a third of the screen
 * width on both sides. A click on a cell forwards the clicked view to the registered listener.
 */
package im.yifei.seeu.module.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder>{
    /**
     * Holds only the videos shown after the header.
     */
    List<Video> videoList = new ArrayList<>();
    Context context;
    private VideoItemClickListener videoItemClickListener;
    View headerView;

    public VideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public VideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoAdapter.ViewHolder holder;
        // Type 0 wraps the header view with the constructor that looks up no child views.
        if (viewType == 0) {
            holder = new ViewHolder(headerView,true );
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            // The listener is read at click time, so it must be set before the first click; it
            // receives the view, not a position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoItemClickListener.onItemClick(v);
                }
            });
            holder = new ViewHolder(view);

        }
        return holder;

    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }

    }

    @Override
    public void onBindViewHolder(VideoAdapter.ViewHolder holder, int position) {
        // The header is skipped because its holder's view fields are never filled.
        if (position != 0) {
            ViewGroup.LayoutParams layoutParams = holder.frameLayout.getLayoutParams();
            // This makes square cells, for example 360 by 360 on a 1080-pixel-wide screen.
            layoutParams.width = Utils.getScreenWidth() / 3;
            layoutParams.height = Utils.getScreenWidth() / 3;
            holder.frameLayout.setLayoutParams(layoutParams);


            Video video = videoList.get(position - 1);
            ModifiedPictures.urlImage(context, holder.mImageView, 0, video.getImageUrl());
            ModifiedPictures.myUrlAvatar(context, holder.mAvatar, 500, video.getUser().getAvatarUrl());
            holder.mSignature.setText(video.getDescription());
        }
    }

    @Override
    public int getItemCount() {
        // With an empty list this is 1, so the header still shows.
        return videoList.size() + 1;
    }

    /**
     * videoList is the full list, not a page. Only entries past those already stored are appended,
     * and of those only indices 5 and up. With isUpdate the list is cleared first, so it is
     * rebuilt from index 5.
     */
    public void update(List<Video> videoList, boolean isUpdate) {
        if (isUpdate) {
            this.videoList.clear();
        }
        // Example: with 3 stored and 12 incoming, i starts at 8 and adds indices 8 to 11, giving 7
        // stored. With isUpdate it starts at 5 and adds indices 5 to 11.
        for (int i = this.videoList.size() + 5; i < videoList.size(); i++) {
            if(i >= 5) {
                this.videoList.add(videoList.get(i));
            }
        }
        // This redraws everything, the header included.
        notifyDataSetChanged();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        FrameLayout frameLayout;
        ImageView mImageView, mAvatar;
        TextView mSignature;

        public ViewHolder(View v) {

            super(v);
            frameLayout = (FrameLayout) v.findViewById(R.id.container);
            mImageView = (ImageView) v.findViewById(R.id.imageView);
            mAvatar = (ImageView) v.findViewById(R.id.avatar);
            mSignature = (TextView) v.findViewById(R.id.signature);
        }

        /**
         * isHeader only selects this overload; the view fields stay null.
         */
        public ViewHolder(View view, boolean isHeader) {
            super(view);
        }
    }


    public interface VideoItemClickListener {
        void onItemClick(View view);
    }

    public void setVideoItemClickListener(VideoItemClickListener videoItemClickListener) {
        this.videoItemClickListener = videoItemClickListener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }
}

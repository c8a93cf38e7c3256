/*
 * Shows a user's short videos as thumbnails with an optional delete icon and an upload status
 * label. A thumbnail comes from the local file when getLocalUrl is set, otherwise from the remote
 * image URL. Delete asks the server to remove the video by its "name" field; on success the item
 * leaves the shared list, the grid refreshes and the registered onListSizeIsZeroListener is told
 * when the list has become empty. flagEdit decides delete icon visibility and setAppearFlag
 * changes it for later binds.
 */
package im.yifei.seeu.module.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiDelete;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.tool.PixTool;
import im.yifei.seeu.utils.NotificationsUtil;
import im.yifei.seeu.utils.Utils;

import java.util.ArrayList;

/**
 * 我的视频 adapter
 */
public class VideoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Video> videos;

    // 是否类 来自其他 个人主页
    private boolean isOther = false;

    /**
     * Read on every bind to show or hide each row's delete icon.
     */
    private boolean flagEdit = false;

    public VideoAdapter(Context context, ArrayList<Video> videos, boolean flagEdit) {
        this.context = context;
        this.videos = videos;
        this.flagEdit = flagEdit;
    }

    public VideoAdapter(Context context, ArrayList<Video> videos, boolean flagEdit, boolean isOther) {
        this.context = context;
        this.videos = videos;
        this.flagEdit = flagEdit;
        // This constructor sets isOther to true whatever its last argument is, so adapters built
        // with it hide the status label.
        this.isOther = true;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Video getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_show, parent, false);
            holder = new ViewHolder();
            holder.thum = (ImageView) convertView.findViewById(R.id.iv);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.statuseTV = (TextView) convertView.findViewById(R.id.statuseTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Video video=videos.get(position);
        // A non-null local path takes precedence over the remote image URL.
        if(video.getLocalUrl()==null) {
            ModifiedPictures.urlAvatarSquare(context, holder.thum, videos.get(position).getImageUrl());
        }else{
            ModifiedPictures.localImage(context,holder.thum,video.getLocalUrl());
        }

        if (!isOther) {
            holder.statuseTV.setVisibility(View.VISIBLE);
            // A null status is shown as "上传中".
            holder.statuseTV.setText(video.getStatuse()==null?"上传中":video.getStatuse());
        } else {
            holder.statuseTV.setVisibility(View.GONE);
        }

        // The thumbnail height is a third of the screen width minus 4dp. For example, on a 1080 px
        // screen where 4dp comes to 12 px, the height is 360 - 12 = 348 px.
        holder.thum.getLayoutParams().height = Utils.getScreenWidth() / 3- PixTool.dip2px(context,4.0F);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Video item = getItem(position);
                // The request uses the video's "name" attribute, read at click time.
                SeeUApiDelete.DeleteShortVideo(item.get("name"), new AVOnApiCallBackListener<Object>() {
                    @Override
                    public void onResponse(Object result) {
                        NotificationsUtil.newShow("删除成功");
                        // The video was captured at click time and is removed by identity, so
                        // earlier removals do not shift it.
                        videos.remove(item);
                        notifyDataSetChanged();

                        // Fires only after the last video has just been removed; the listener is
                        // called without a check, so it has to be set first through
                        // setOnListSizeIsZeroListener.
                        if (videos.size() == 0) {
                            l.onListSizeIsZero();
                        }
                    }

                    @Override
                    public void onError(AVException ex) {
                        // On failure the list is left unchanged and only the error is shown.
                        NotificationsUtil.newShow(ex);
                    }
                });
            }
        });
        // Set on every bind because a recycled row may come from the other flag state.
        if (flagEdit) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView thum;
        ImageView delete;
        TextView desc;
        TextView statuseTV;
    }

    public void setAppearFlag(boolean f) {
        // The new value only takes effect when rows are bound again, for example after
        // notifyDataSetChanged.
        flagEdit = f;
    }

    private onListSizeIsZeroListener l;

    public interface onListSizeIsZeroListener {
        public void onListSizeIsZero();
    }

    public void setOnListSizeIsZeroListener(onListSizeIsZeroListener ll) {
        l = ll;
    }
}

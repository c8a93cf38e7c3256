/*
 * Shows a list of VideoDetail notices as like notifications, one row per notice, using the same
 * row layout as the pat notification list. setNotices must supply the list before the adapter is
 * attached, because getCount reads its size directly. Each row shows the notice title, a relative
 * time, a fixed message, and two images loaded from the notice's author and location fields.
 */
package im.yifei.seeu.module.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.video.model.VideoDetail;
import util.DateUtils2;

import java.util.ArrayList;

public class StatusNotificationAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<VideoDetail> videoNotices;

    public StatusNotificationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Position maps straight to the list index, with no header row inserted.
     */
    public VideoDetail getNotice(int position) {
        return videoNotices.get(position);
    }


    public void setNotices(ArrayList<VideoDetail> videoNotices) {
        this.videoNotices = videoNotices;
    }

    @Override
    public int getCount() {
        return videoNotices.size();
    }

    @Override
    public Object getItem(int position) {
        return getNotice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StatusViewHolder holder;
        // The first bind of a row looks up its views once and stores them in a holder as the tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_statuses_notifiction_item, parent, false);
            holder = new StatusViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.statusesAvatar);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.nicknameTV);
            holder.unreadCountView = (TextView) convertView.findViewById(R.id.system_unReadMessageNumTV);
            holder.timeView = (TextView) convertView.findViewById(R.id.timeTV);
            holder.messageView = (TextView) convertView.findViewById(R.id.messageTV);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.mImagStatuses);
            convertView.setTag(holder);
        } else {
            holder = (StatusViewHolder) convertView.getTag();
        }

        VideoDetail videoDetail = getNotice(position);

        if (videoDetail != null) {
            holder.nicknameView.setText(videoDetail.getTitle());
        }

        // The Date's millisecond value is formatted as relative time, and the result is also
        // reported through Analytics.trackError.
        String time = DateUtils2.formatTimeAgo("" + videoDetail.getDate().getTime());
        Analytics.trackError("动态通知时间time", "" + time);
        holder.timeView.setText(time);

        // Every row gets the same message text, whatever the notice.
        String message="赞了你的拍拍视频";
        holder.messageView.setText(message);

        ImageLoaderHelper.displayImageWithSampling(context, holder.avatar, 500, videoDetail.getAuthor());  //动态通知
        ImageLoaderHelper.displayImageWithSampling(context, holder.thumbnail, 10, videoDetail.getLocation());  //动态通知

        return convertView;
    }

    /**
     * Holds one row's looked-up child views so that binding makes no findViewById calls.
     */
    static class StatusViewHolder {
        ImageView avatar;
        TextView nicknameView;
        TextView unreadCountView;
        TextView messageView;
        TextView timeView;
        ImageView thumbnail;


    }

}

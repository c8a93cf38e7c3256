/*
 * ListView adapter for notifications that someone liked the user's video. setData must be called
 * before the list asks for the count, because mList starts null. setData stores the given list
 * without calling notifyDataSetChanged. Rows reuse inflated views through a ViewHolder kept in
 * each view's tag. Each row shows the liker's nickname, a formatted time, a fixed message, the
 * liker's avatar and the video image.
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
import im.yifei.seeu.module.video.model.VideoNotifition;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.utils.DateUtils;

import java.util.ArrayList;

/**
 * 已点赞适配器
 */
public class VideoLikedAdapter extends BaseAdapter {
    /**
     * This is the caller's list, not a copy; it stays null until setData is called.
     */
    private ArrayList<VideoNotifition> mList  ;
    private Context mContext;

    public VideoLikedAdapter(Context _context) {
        mContext=_context;
    }

    public void setData(ArrayList<VideoNotifition> _list){
        mList=_list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public VideoNotifition getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_statuses_notifiction_item, parent, false);
            holder = new ViewHolder();
            holder.statusesAvatar = (ImageView) convertView.findViewById(R.id.statusesAvatar);
            holder.nicknameTV = (TextView) convertView.findViewById(R.id.nicknameTV);
            // This field is bound to the system_unReadMessageNumTV id, and getView never sets it.
            holder.patLiked_unReadMessageNumTV = (TextView) convertView.findViewById(R.id.system_unReadMessageNumTV);
            holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
            holder.messageTV = (TextView) convertView.findViewById(R.id.messageTV);
            holder.mImagStatuses = (ImageView) convertView.findViewById(R.id.mImagStatuses);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoNotifition item = getItem(position);
        if (item != null) {
            holder.nicknameTV.setText(item.getNickname());
        }
        // The time is formatted by DateUtils and also written to the log.
        String time = DateUtils.formatDate(item.getDatetime());
        AppLog.e("动态通知时间time", time+"");

        holder.timeTV.setText(time);
        // Every row shows the same message text.
        holder.messageTV.setText("赞了你的拍拍视频");

        ModifiedPictures.urlAvatar(mContext, holder.statusesAvatar, 500, item.getSmallavatarurl());
        // The second image comes from the notification's video URL, loaded with 10 as the numeric
        // argument instead of the avatar's 500.
        ModifiedPictures.urlAvatar(mContext, holder.mImagStatuses, 10, item.getVideoUrl());

        return convertView;
    }

    static class ViewHolder {
        ImageView statusesAvatar;
        TextView nicknameTV;
        TextView patLiked_unReadMessageNumTV;
        TextView timeTV;
        TextView messageTV;
        ImageView mImagStatuses;
    }
}

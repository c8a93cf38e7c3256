package im.yifei.seeu.module.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.SeeUPreferences;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.video.VideoLikedNotificationActivity;
import im.yifei.seeu.module.video.model.VideoNotifition;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.utils.DateUtils;

import java.util.ArrayList;

/**
 * 推拍 视频 点赞未读通知适配器
 *
 */
public class VideoNotificationAdapter extends BaseAdapter {
    /**
     * Must be set through setData before the list asks for its count, because getCount and getItem
     * read it directly.
     */
    private ArrayList<VideoNotifition> mList;
    private Context mContext;
    /**
     * Written by getCount and read by getView, so getView follows whatever the latest getCount
     * call decided.
     */
    boolean hasLiked = false;
    private static class ViewHolder {

        private TextView patLiked_unReadMessageNumTV;


        private ImageView statusesAvatar;

        private TextView nicknameTV;

        private TextView timeTV;

        private TextView messageTV;

        private ImageView mImagStatuses;
        RelativeLayout rv_item;

    }

    public VideoNotificationAdapter(Context _context) {
        mContext = _context;
    }

    public void setData(ArrayList<VideoNotifition> _list) {
        mList = _list;
    }



    /**
     * A stored "time" other than the default "0" adds a like-summary header row in front of the
     * list. For example, 3 notifications plus a stored time gives 4 rows. The preferences file is
     * keyed by the current user's object id, so each account keeps its own like record.
     */
    public int getCount() {
        SharedPreferences sp = mContext.getSharedPreferences("patLikedNotice" + User.getCurrentUser().getObjectId(), 0);
        String time = sp.getString("time", "0");
        // 有点赞记录时，第一行显示点赞通知
        if (time.equals("0")) {
            hasLiked = false;
            return mList.size();
        } else {
            hasLiked = true;
            return mList.size() + 1;
        }
    }

    /**
     * Indexes mList directly with no header offset, so callers pass a list index, not a row
     * position.
     */
    public VideoNotifition getItem(int _position) {
        return mList.get(_position);
    }

    public long getItemId(int _position) {
        return _position;
    }

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {
        ViewHolder viewHolder;
        if (_convertView == null) {
            // Inflating against the parent without attaching keeps the layout parameters from the
            // item XML.
            _convertView = LayoutInflater.from(mContext).inflate(R.layout.list_statuses_notifiction_item, _parent, false);
            viewHolder = new ViewHolder();

            viewHolder.statusesAvatar = (ImageView) _convertView.findViewById(R.id.statusesAvatar);

            viewHolder.nicknameTV = (TextView) _convertView.findViewById(R.id.nicknameTV);
            viewHolder.patLiked_unReadMessageNumTV = (TextView) _convertView.findViewById(R.id.system_unReadMessageNumTV);
            viewHolder.timeTV = (TextView) _convertView.findViewById(R.id.timeTV);
            viewHolder.messageTV = (TextView) _convertView.findViewById(R.id.messageTV);
            viewHolder.mImagStatuses = (ImageView) _convertView.findViewById(R.id.mImagStatuses);
            viewHolder.rv_item = (RelativeLayout) _convertView.findViewById(R.id.rv_item);
            _convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) _convertView.getTag();
        }
        // With the header shown, row 0 is the like summary and row n shows mList[n - 1].
        if (hasLiked == true) {


            if (_position == 0) {
                SharedPreferences sp = mContext.getSharedPreferences("patLikedNotice" + User.getCurrentUser().getObjectId(), 0);
                String time = sp.getString("time", "0");
                hasLiked = true;
                // These defaults are used when the preferences hold no nickname or thumbnail for
                // the latest like.
                String nickname = sp.getString("nickname", "seeu小秘书");
                String videourl = sp.getString("videourl", "暂无图片");

                viewHolder.nicknameTV.setText("赞");

                viewHolder.messageTV.setText(nickname + "赞了你的拍拍视频");
                viewHolder.timeTV.setText(time);

                viewHolder.statusesAvatar.setImageResource(R.drawable.iv_message_pat_liked);

                ModifiedPictures.urlAvatar(mContext, viewHolder.mImagStatuses, 10, videourl);
                // The unread badge is shown only for a count above zero and hidden otherwise.
                int newNotiveLiked = SeeUPreferences.getHasReadNewPatLiked(mContext);
                if (newNotiveLiked > 0) {
                    viewHolder.patLiked_unReadMessageNumTV.setText(newNotiveLiked + "");
                    viewHolder.patLiked_unReadMessageNumTV.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.patLiked_unReadMessageNumTV.setVisibility(View.GONE);
                }
                viewHolder.rv_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, VideoLikedNotificationActivity.class);
                        ((Activity) mContext).startActivityForResult(intent, 4);

                    }
                });
            } else {


                // The row position is shifted by one to skip the header row.
                VideoNotifition notification = getItem(_position - 1);

                if (notification != null) {
                    viewHolder.nicknameTV.setText(notification.getNickname());
                }
                //将格式化的时间设置为自定义列表的时间状态
                String time = DateUtils.formatDate(notification.getDatetime());
                AppLog.e("动态通知时间time", time + "");
                viewHolder.timeTV.setText(time);
                //获取通知信息并设置自定义列表的信息状态
                String text = notification.getMessagge();
                viewHolder.messageTV.setText(SmileUtils.getSmiledText(mContext, text));
                ModifiedPictures.urlAvatar(mContext, viewHolder.statusesAvatar, 500, notification.getSmallavatarurl());
                ModifiedPictures.urlAvatar(mContext, viewHolder.mImagStatuses, 10, notification.getVideoUrl());
            }
        } else {
            VideoNotifition notification = getItem(_position);

            if (notification != null) {
                viewHolder.nicknameTV.setText(notification.getNickname());
            }
            //将格式化的时间设置为自定义列表的时间状态
            String time = DateUtils.formatDate(notification.getDatetime());
            AppLog.e("动态通知时间time", time + "");
            viewHolder.timeTV.setText(time);
            //获取通知信息并设置自定义列表的信息状态
            String text = notification.getMessagge();
            viewHolder.messageTV.setText(SmileUtils.getSmiledText(mContext, text));
            ModifiedPictures.urlAvatar(mContext, viewHolder.statusesAvatar, 500, notification.getSmallavatarurl());
            ModifiedPictures.urlAvatar(mContext, viewHolder.mImagStatuses, 10, notification.getVideoUrl());
        }


        return _convertView;
    }

}

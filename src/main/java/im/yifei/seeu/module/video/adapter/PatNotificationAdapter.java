/*
 * Lists video notices as notification rows, optionally preceded by one summary row for likes whose
 * data lives in a per-user SharedPreferences file named "patLikedNotice" plus the current user's
 * objectId. getCount decides whether that extra row exists by checking for a stored "time" other
 * than "0", and records the answer in patLiked. getItem and getView then read patLiked to shift
 * positions by one. setNotices must be called before the list asks for a count, and getCount must
 * run before getItem or getView so that patLiked matches the stored state.
 */
package im.yifei.seeu.module.video.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.video.model.VideoDetail;
import util.DateUtils2;

import java.util.ArrayList;

public class PatNotificationAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<VideoDetail> notices;
    /**
     * Set only by getCount; true means position 0 is the stored like row and every notice sits one
     * position later.
     */
    boolean patLiked = false;


    public PatNotificationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Indexes the list directly, so an out-of-range index throws; callers pass positions already
     * shifted for the like row.
     */
    public VideoDetail getNotice(int position) {
        return notices.get(position);
    }
    public void setNotices(ArrayList<VideoDetail> notices) {
        this.notices = notices;
    }
    @Override
    public int getCount() {
        // A missing "time" key reads as "0", meaning no like row. Example: 4 notices and a stored
        // time give a count of 5.
        SharedPreferences sharedPreferences = context.getSharedPreferences("patLikedNotice" + User.getCurrentUser().getObjectId(), Context.MODE_PRIVATE);
        String time = sharedPreferences.getString("time", "0");
        if (time.equals("0")) {
            patLiked = false;
            return notices.size();
        } else {
            // an extra first row shows the stored "liked" notice
            patLiked = true;
            return notices.size() + 1;
        }

    }

    @Override
    public Object getItem(int position) {
        if (patLiked) {
            // The like row has no VideoDetail, so position 0 yields null; with the row present,
            // position 3 yields notice 2.
            return position == 0 ? null : getNotice(position - 1);
        }
        return getNotice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PatViewHolder holder;
        // A row is inflated once and its holder stored as the view tag, so recycled views skip the
        // view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_statuses_notifiction_item, parent, false);
            holder = new PatViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PatViewHolder) convertView.getTag();
        }

        if (patLiked) {
            if (position == 0) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("patLikedNotice" + User.getCurrentUser().getObjectId(), Context.MODE_PRIVATE);
                String time = sharedPreferences.getString("time", "0");
                patLiked=true;

                String nickname = sharedPreferences.getString("nickname", "seeu小秘书");
                String videoUrl = sharedPreferences.getString("videourl", "暂无图片");

                holder.nicknameView.setText("赞");

                holder.messageView.setText(nickname+"赞了你的拍拍视频");
                // The stored time string is shown as is, while notice rows format a timestamp
                // instead.
                holder.timeView.setText(time);
                holder.avatar.setImageResource(R.drawable.iv_message_pat_liked);
                ImageLoaderHelper.displayImageWithSampling(context, holder.thumbnail, 10, videoUrl);

                // The badge shows the PrefsHelper count only when it is positive and is hidden
                // otherwise, so a recycled row never keeps an old number.
                int count = PrefsHelper.getPatLikedRead(context);
                if (count > 0) {
                    holder.unreadCountView.setText(count + "");
                    holder.unreadCountView.setVisibility(View.VISIBLE);
                } else {
                    holder.unreadCountView.setVisibility(View.GONE);
                }

                if (holder.nicknameView.equals("赞")){
                    holder.itemLayout.setClickable(true);
                }else{
                    holder.itemLayout.setClickable(false);
                }

            }else{
                // Shifted back by one because position 0 is taken by the like row.
                VideoDetail videoDetail = getNotice(position - 1);
                // Hidden here because a recycled view may come from the like row with its badge
                // showing.
                holder.unreadCountView.setVisibility(View.GONE);

                if (videoDetail != null) {
                    holder.nicknameView.setText(videoDetail.getTitle());
                }

                // The Date's millisecond value is passed as a string to the relative-time
                // formatter, and the result is also sent to Analytics.trackError.
                String time = DateUtils2.formatTimeAgo("" + videoDetail.getDate().getTime());
                Analytics.trackError("动态通知时间time", "" + time);
                holder.timeView.setText(time);

                // The notice's url field supplies the message text, run through SmileUtils so
                // emoticon codes render as images; author supplies the avatar and location the
                // thumbnail.
                String message=videoDetail.getUrl();
                holder.messageView.setText(SmileUtils.getSmiledText(context,message));

                ImageLoaderHelper.displayImageWithSampling(context, holder.avatar, 500, videoDetail.getAuthor());  //动态通知
                ImageLoaderHelper.displayImageWithSampling(context, holder.thumbnail, 10, videoDetail.getLocation());  //动态通知
                Analytics.trackError("拍拍通知拍拍縮略图1", "" + videoDetail.getLocation());
            }
        } else {
            VideoDetail videoDetail = getNotice(position);
            holder.unreadCountView.setVisibility(View.GONE);

            if (videoDetail != null) {
                holder.nicknameView.setText(videoDetail.getTitle());
            }

            String time = DateUtils2.formatTimeAgo("" + videoDetail.getDate().getTime());
            Analytics.trackError("动态通知时间time", "" + time);
            holder.timeView.setText(time);

            String message=videoDetail.getUrl();
            holder.messageView.setText(SmileUtils.getSmiledText(context,message));

            ImageLoaderHelper.displayImageWithSampling(context, holder.avatar, 500, videoDetail.getAuthor());  //动态通知
            ImageLoaderHelper.displayImageWithSampling(context, holder.thumbnail, 10, videoDetail.getLocation());  //动态通知
            Analytics.trackError("拍拍通知拍拍縮略图2", "" + videoDetail.getLocation());
        }
        return convertView;
    }
    /**
     * Caches the row's child views, looked up once when the row is inflated.
     */
    static class PatViewHolder {
        ImageView avatar;
        TextView nicknameView;
        TextView messageView;
        TextView unreadCountView;
        TextView timeView;
        ImageView thumbnail;
        RelativeLayout itemLayout;
        public PatViewHolder(View convertView) {
            avatar = (ImageView) convertView.findViewById(R.id.statusesAvatar);
            nicknameView = (TextView) convertView.findViewById(R.id.nicknameTV);
            unreadCountView = (TextView) convertView.findViewById(R.id.system_unReadMessageNumTV);
            timeView = (TextView) convertView.findViewById(R.id.timeTV);
            messageView = (TextView) convertView.findViewById(R.id.messageTV);
            thumbnail = (ImageView) convertView.findViewById(R.id.mImagStatuses);
            itemLayout=(RelativeLayout)convertView.findViewById(R.id.rv_item);
        }
    }
}

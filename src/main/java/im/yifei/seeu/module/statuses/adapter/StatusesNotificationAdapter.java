/*
 * Binds Notification objects to rows that show an avatar, a name line, a formatted time, the
 * message text and the related status's first image. setData supplies the list after construction
 * and holds it by reference. getCount reads that list directly, so setData must run before the
 * adapter is used. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package im.yifei.seeu.module.statuses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;

import im.yifei.seeu.R;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.statuses.model.Notification;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.utils.DateUtils;

import java.util.ArrayList;

public class StatusesNotificationAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<Notification> mList;

    public StatusesNotificationAdapter(Context _context) {
        super();
        mContext = _context;
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so an attached list only
     * redraws once that is triggered.
     */
    public void setData(ArrayList<Notification> _list) {
        mList = _list;
    }

    @Override
    public int getCount() {
        return mList.size();

    }

    @Override
    public Notification getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated against the parent with attachToRoot false, so it gets the list's layout
            // params without being added twice.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_statuses_notifiction_item, parent, false);
            holder = new ViewHolder();
            holder.statusesAvatar = (ImageView) convertView.findViewById(R.id.statusesAvatar);
            holder.nicknameTV = (TextView) convertView.findViewById(R.id.nicknameTV);
            holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
            holder.messageTV = (TextView) convertView.findViewById(R.id.messageTV);
            holder.mImagStatuses = (ImageView) convertView.findViewById(R.id.mImagStatuses);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Notification notification = getItem(position);
        if (notification != null) {
            // The name line shows getStatusId(), not a user name.
            holder.nicknameTV.setText(notification.getStatusId());
        }

        // The creation time is passed to DateUtils.getStandardDate as epoch milliseconds in string
        // form, e.g. "1500000000000".
        String time = "" + notification.getCreatedAt().getTime();
        AppLog.e("动态通知时间time", "" + time);
        AppLog.e("动态通知时间", "" + DateUtils.getStandardDate(time));
        holder.timeTV.setText(DateUtils.getStandardDate(time));

        String text = notification.getMessage();
        // The message passes through SmileUtils.getSmiledText before it is displayed.
        holder.messageTV.setText(SmileUtils.getSmiledText(mContext, text));

        // The value of getNotifyType() is used as the avatar image URL and is skipped when it is
        // null.
        if (notification.getNotifyType() != null) {
            ModifiedPictures.urlAvatar(mContext,holder.statusesAvatar, 500, notification.getNotifyType());
        }

        /** 获取第一张图片显示 */
        if (notification.getStatus().getImages().size() > 0) {
            // Only the first image is loaded, as a 100x100 thumbnail. With no images the view is
            // cleared, so a recycled row drops its old picture.
            ModifiedPictures.urlAvatar(mContext,holder.mImagStatuses, 10, ((AVFile) notification.getStatus().getImages().get(0)).getThumbnailUrl(false, 100, 100));
        } else {
            holder.mImagStatuses.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Caches the five child views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        ImageView statusesAvatar;
        ImageView mImagStatuses;
        TextView nicknameTV;
        TextView timeTV;
        TextView messageTV;
    }

}

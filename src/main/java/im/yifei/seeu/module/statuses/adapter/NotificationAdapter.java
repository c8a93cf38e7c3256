/*
 * A list adapter over notifications set with setNotifications, which does not notify. getView
 * recycles rows through NotificationHolder, then binds getStatusId into the nickname field, the
 * relative time, the message with emoticons, an avatar loaded from getNotifyType, and a thumbnail
 * of the related status's first image.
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
import util.DateUtils2;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.statuses.model.Notification;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must be set before the adapter is attached, because getCount dereferences it directly.
     */
    private ArrayList<Notification> notifications;

    public NotificationAdapter(Context context) {
        this.context = context;
    }

    public Notification getNotification(int position) {
        return notifications.get(position);
    }

    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return getNotification(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_statuses_notifiction_item, parent, false);
            holder = new NotificationHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.statusesAvatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.nicknameTV);
            holder.time = (TextView) convertView.findViewById(R.id.timeTV);
            holder.message = (TextView) convertView.findViewById(R.id.messageTV);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.mImagStatuses);
            convertView.setTag(holder);
        } else {
            holder = (NotificationHolder) convertView.getTag();
        }
        final Notification notification = getNotification(position);
        if (notification!=null) {
            holder.nickname.setText(notification.getStatusId());
        }

        // Epoch milliseconds turned into a string for formatTimeAgo. Both the raw and the
        // formatted values are also logged through Analytics.
        String createTime = ""+notification.getCreatedAt().getTime();
        Analytics.trackError("动态通知时间time",""+createTime);
        Analytics.trackError("动态通知时间",""+DateUtils2.formatTimeAgo(createTime));
        holder.time.setText(DateUtils2.formatTimeAgo(createTime));
        String message = notification.getMessage();
        holder.message.setText(SmileUtils.getSmiledText(context, message));
        // The avatar is loaded only when getNotifyType returns non-null, using that value as the
        // image address.
        if (notification.getNotifyType() != null) {
            ImageLoaderHelper.displayImageWithSampling(context, holder.avatar, 500, notification.getNotifyType());
        }
        // The first image is cast to AVFile and a 100x100 thumbnail URL is requested. With no
        // images, the drawable is cleared so a recycled row drops the previous thumbnail.
        if (!notification.getStatus().getImages().isEmpty()) {
            ImageLoaderHelper.displayImageWithSampling(context, holder.thumbnail, 10, ((AVFile) notification.getStatus().getImages().get(0)).getThumbnailUrl(false, 100, 100));
        } else {
            holder.thumbnail.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Static holder stored in each row's tag and filled once when the row is inflated.
     */
    static class NotificationHolder {
        ImageView avatar;
        ImageView thumbnail;
        TextView nickname;
        TextView time;
        TextView message;
    }
}

/*
 * Shows one Easemob conversation and sends new messages as part of refreshing the list.
 * notifyDataSetChanged copies the conversation's messages into an array and hands every outgoing
 * message still in CREATE state to EMChatManager. The send callback may come off the main thread,
 * so it posts another notifyDataSetChanged to the UI thread to show the new status. getView lays
 * out each row by message type and direction. The resend button only sets a failed message back to
 * CREATE and refreshes, which sends it again by the same path.
 */
package im.yifei.seeu.module.easemob.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;

import im.yifei.seeu.R;
import im.yifei.seeu.config.Constant;
import im.yifei.seeu.module.common.activity.ReportBigPicActivity;
import im.yifei.seeu.module.easemob.VoicePlayer;
import im.yifei.seeu.module.easemob.utils.ImageUrlResolver;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.util.ImageLoaderHelper;
import util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 聊天消息列表: the messages of one conversation. A sent message still in CREATE state is handed
 * to the SDK here, so adding a message to the conversation and refreshing sends it.
 */
public class MessageAdapter extends BaseAdapter {

    /**
     * Called only from refresh(), after the list has been read again; updates that come from send
     * callbacks or resend taps do not reach it.
     */
    public interface MessageAdapterListener {
        void onRefresh();
    }

    private final Activity activity;
    private final String username;
    private final EMConversation conversation;
    private final LayoutInflater inflater;
    /**
     * Holds the copy taken by the last notifyDataSetChanged. It starts empty, so the list shows
     * nothing until the first notify.
     */
    private EMMessage[] messages = new EMMessage[0];
    private MessageAdapterListener refreshListener;

    public MessageAdapter(Activity activity, String username, int chatType) {
        this.activity = activity;
        this.username = username;
        inflater = LayoutInflater.from(activity);
        // The conversation is looked up once by username; messages added to it later show up
        // because each notify reads this object again.
        conversation = EMChatManager.getInstance().getConversation(username);
    }

    public void setRefreshListener(MessageAdapterListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void refresh() {
        notifyDataSetChanged();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Takes the conversation's messages as they are now and sends the new ones.
     */
    @Override
    public void notifyDataSetChanged() {
        // Copying into an array keeps the count and order fixed for getCount and getView until the
        // next notify, even if the conversation changes in between.
        messages = conversation.getAllMessages().toArray(new EMMessage[0]);
        for (EMMessage message : messages) {
            // Only outgoing messages in CREATE are sent; messages already in progress, failed or
            // sent are left alone.
            if (message.direct == EMMessage.Direct.SEND && message.status == EMMessage.Status.CREATE) {
                sendMessage(message);
            }
        }
        super.notifyDataSetChanged();
    }

    private void sendMessage(EMMessage message) {
        // Success and error are handled the same way, with a redraw only, because each row reads
        // its status from the message itself.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                updateOnUiThread();
            }

            @Override
            public void onError(int code, String error) {
                updateOnUiThread();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private void updateOnUiThread() {
        // SDK callbacks may arrive on a worker thread, and adapter changes must run on the UI
        // thread, so the refresh is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public EMMessage getMessage(int position) {
        // Out-of-range positions, negative or past the end, give null instead of throwing.
        return position >= 0 && position < messages.length ? messages[position] : null;
    }

    @Override
    public int getCount() {
        return messages.length;
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows keep their holder in the view's tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_chat_message, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final EMMessage message = messages[position];
        boolean send = message.direct == EMMessage.Direct.SEND;

        // The time is shown over the first message and after a pause of more than five minutes.
        if (position == 0 || message.getMsgTime() - messages[position - 1].getMsgTime() > 5 * 60 * 1000) {
            holder.time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            // A gap of exactly 300000 ms is not greater than five minutes, so a message sent five
            // minutes after the previous one hides its time.
            holder.time.setVisibility(View.GONE);
        }
        // Direction sets the layout: sent rows align right and use the right avatar, received rows
        // align left and use the left avatar.
        holder.row.setGravity(send ? Gravity.RIGHT : Gravity.LEFT);
        holder.leftAvatar.setVisibility(send ? View.GONE : View.VISIBLE);
        holder.rightAvatar.setVisibility(send ? View.VISIBLE : View.GONE);
        // Every message carries its sender's avatar.
        ImageLoaderHelper.displayImageWithSampling(activity, send ? holder.rightAvatar : holder.leftAvatar, 500,
                message.getStringAttribute("ownAvatar", ""));

        // Rows are recycled, so everything a case below may change (the drawable, the image, the
        // unread dot, the click listener) is reset first. Otherwise a row could keep the previous
        // message's icon or open its picture.
        holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.image.setVisibility(View.GONE);
        holder.unread.setVisibility(View.GONE);
        holder.bubble.setOnClickListener(null);
        switch (message.getType()) {
            case TXT:
                holder.content.setText(SmileUtils.getSmiledText(activity, ((TextMessageBody) message.getBody()).getMessage()),
                        TextView.BufferType.SPANNABLE);
                // 通话记录
                if (message.getBooleanAttribute(Constant.MESSAGE_ATTR_IS_VIDEO_CALL, false)) {
                    holder.content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_panel_video_icon, 0, 0, 0);
                }
                break;
            case IMAGE:
                // The local file path is used both for the thumbnail and for the full-size view
                // opened by a tap.
                final String imagePath = ((ImageMessageBody) message.getBody()).getLocalUrl();
                holder.content.setText("");
                holder.image.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayFileImage(activity, holder.image, thumbnailOf(imagePath));
                holder.bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> urls = new ArrayList<String>();
                        urls.add("file://" + imagePath);
                        ReportBigPicActivity.start(activity, 0, urls);
                    }
                });
                break;
            case VOICE:
                holder.content.setText(((VoiceMessageBody) message.getBody()).getLength() + "\"");
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageResource(send ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
                // The unread dot shows only for received voice messages that have not been
                // listened to; VoicePlayer gets the dot, the image and this adapter along with the
                // message.
                if (!send && !message.isListened()) {
                    holder.unread.setVisibility(View.VISIBLE);
                }
                holder.bubble.setOnClickListener(new VoicePlayer(message, holder.image, holder.unread, this, activity, username));
                break;
            case VIDEO:
                VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
                holder.content.setText(videoBody.getLength() + "\"");
                holder.image.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayFileImage(activity, holder.image, videoBody.getLocalThumb());
                break;
            case LOCATION:
                holder.content.setText(((LocationMessageBody) message.getBody()).getAddress());
                holder.content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.message_location, 0, 0, 0);
                break;
            case FILE:
                // Only the file name is shown, not its folder path.
                holder.content.setText(new File(((FileMessageBody) message.getBody()).getLocalUrl()).getName());
                break;
            default:
                holder.content.setText("");
                break;
        }

        // 发送状态: sending, failed (tap to send again), delivered or read.
        holder.sending.setVisibility(send && message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
        holder.resend.setVisibility(send && message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
        // The listener is set on every row, but the button is visible only for failed sent
        // messages. Setting CREATE lets the notify below find the message and send it again.
        holder.resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.status = EMMessage.Status.CREATE;
                notifyDataSetChanged();
            }
        });
        // Read takes priority over delivered: an acked message shows 已读 even if it is also marked
        // delivered. The label appears only on sent messages that succeeded.
        holder.ack.setText(message.isAcked ? "已读" : message.isDelivered ? "送达" : "");
        holder.ack.setVisibility(send && message.status == EMMessage.Status.SUCCESS ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * 缩略图: made once from the image, where ImageUrlResolver says; the image itself if that fails.
     */
    private String thumbnailOf(String imagePath) {
        // A thumbnail that already exists is reused as it is. Otherwise ImageUtils decodes the
        // image and the result is written as a JPEG at quality 80.
        File thumbnail = new File(ImageUrlResolver.getThumbnailPath(imagePath));
        if (!thumbnail.exists()) {
            Bitmap bitmap = ImageUtils.decodeSampled(imagePath);
            if (bitmap == null) {
                // If the image cannot be decoded, the original path is shown instead of a
                // thumbnail.
                return imagePath;
            }
            try {
                FileOutputStream out = new FileOutputStream(thumbnail);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            } catch (IOException e) {
                // If the thumbnail cannot be written, the original image path is used instead.
                return imagePath;
            }
        }
        return thumbnail.getAbsolutePath();
    }

    /**
     * Holds one row's views, looked up once when the row is inflated and reused each time the row
     * is recycled.
     */
    private static class ViewHolder {
        TextView time;
        LinearLayout row;
        ImageView leftAvatar;
        ImageView rightAvatar;
        ProgressBar sending;
        TextView resend;
        TextView ack;
        LinearLayout bubble;
        ImageView image;
        TextView content;
        ImageView unread;

        ViewHolder(View view) {
            time = (TextView) view.findViewById(R.id.tv_chat_time);
            row = (LinearLayout) view.findViewById(R.id.ll_chat_row);
            leftAvatar = (ImageView) view.findViewById(R.id.iv_chat_avatar_left);
            rightAvatar = (ImageView) view.findViewById(R.id.iv_chat_avatar_right);
            sending = (ProgressBar) view.findViewById(R.id.pb_chat_sending);
            resend = (TextView) view.findViewById(R.id.tv_chat_resend);
            ack = (TextView) view.findViewById(R.id.tv_chat_ack);
            bubble = (LinearLayout) view.findViewById(R.id.ll_chat_bubble);
            image = (ImageView) view.findViewById(R.id.iv_chat_image);
            content = (TextView) view.findViewById(R.id.tv_chat_content);
            unread = (ImageView) view.findViewById(R.id.iv_chat_unread);
        }
    }
}

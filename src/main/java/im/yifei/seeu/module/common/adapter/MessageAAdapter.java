package im.yifei.seeu.module.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;

import im.yifei.seeu.R;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.tool.ModifiedPictures;

import java.util.Date;
import java.util.List;

/**
 * 会话列表适配器
 *
 */
public class MessageAAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private List<EMConversation> conversations;

    /**
     * The list is kept by reference, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    public MessageAAdapter(Context context, List<EMConversation> objects) {
        this.context = context;
        this.conversations = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {

        return conversations.size();
    }

    @Override
    public long getItemId(int position) {

        return conversations.size();
    }

    private class ViewHolder {
        ImageView mImagHead;
        TextView nicknameTV;
        TextView messageTV;
        TextView timeTV;
        ImageView mImagMessageNoText;
        TextView messageStateTV;
        TextView unReadMessageNumTV;

        public ViewHolder(View v) {
            mImagHead = (ImageView) v.findViewById(R.id.avatar);
            unReadMessageNumTV = (TextView) v
                    .findViewById(R.id.unReadNumTV);
            nicknameTV = (TextView) v
                    .findViewById(R.id.tv_nickname);
            timeTV = (TextView) v
                    .findViewById(R.id.tv_time);
            messageTV = (TextView) v
                    .findViewById(R.id.tv_message);
            mImagMessageNoText = (ImageView) v
                    .findViewById(R.id.message_no_text);
            messageStateTV = (TextView) v
                    .findViewById(R.id.messageStateTV);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取item布局文件的view
        ViewHolder holder;
        // The holder is built once per inflated row and stored in its tag, so a recycled row skips
        // the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.list_message_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取会话
        EMConversation conversation = conversations.get(position);
        // A conversation with no messages rebinds nothing, so the row keeps whatever it showed
        // when inflated or last bound.
        if (conversation.getMsgCount() != 0) {
            // 获取用户username或者群组groupid
            String username = conversation.getUserName();
            // 获取最后一条消息
            EMMessage msg2 = conversation.getLastMessage();
            // The state label is only shown for messages we sent. Received ones use INVISIBLE, so
            // the label keeps its space in the layout.
            if (msg2.direct == EMMessage.Direct.SEND) {
                holder.messageStateTV.setVisibility(View.VISIBLE);
                // Statuses other than SUCCESS and FAIL leave the label's text and colour
                // unchanged.
                switch (msg2.status) {

                    case SUCCESS: // 发送成功后是否查看了消息
                        if (msg2.isUnread()) {
                            holder.messageStateTV.setText("送达");
                            holder.messageStateTV.setTextColor(context.getResources().getColor(R.color.message_yellow));
                        } else {
                            holder.messageStateTV.setText("已读");
                            holder.messageStateTV.setTextColor(context.getResources().getColor(R.color.message_green));
                        }

                        break;
                    case FAIL:
                        holder.messageStateTV.setText("失败");
                        holder.messageStateTV.setTextColor(context.getResources().getColor(R.color.red));
                        break;

                    default:
                        break;
                }
            } else {
                holder.messageStateTV.setVisibility(View.INVISIBLE);
            }
            //获取会话的消息未读取数
            int count = conversation.getUnreadMsgCount();
            // The badge is removed from the layout with GONE when there are no unread messages.
            if (count > 0) {
                holder.unReadMessageNumTV.setText(count + "");
                holder.unReadMessageNumTV.setVisibility(View.VISIBLE);
            } else {
                AppLog.e("holder对象", holder + "");
                AppLog.e("holder对象", holder.unReadMessageNumTV + "");
                holder.unReadMessageNumTV.setVisibility(View.GONE);
            }

            String from = msg2.getFrom();
            String avatarUrl = "";
            String nickname = "";
            String objectId = "";
            //发送者不是会话对方，说明是自己发的，取消息中记录的对方信息
            if (!from.equals(username)) {
                // If an attribute is missing, the exception is logged. Values read before it are
                // kept and later ones stay empty strings.
                try {
                    avatarUrl = msg2.getStringAttribute("oppositeAvatar");
                    nickname = msg2.getStringAttribute("oppositeName");
                    objectId = msg2.getStringAttribute("oppositeObjectId");
                    AppLog.e("oppositeName", nickname + "");
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }

            } else {
                //对方发来的消息，取发送者自己的信息
                try {
                    avatarUrl = msg2.getStringAttribute("ownAvatar");
                    nickname = msg2.getStringAttribute("ownName");
                    objectId = msg2.getStringAttribute("ownObjectId");
                    AppLog.e("ownName", nickname + "");
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }

            ModifiedPictures.urlAvatar(context, holder.mImagHead, 500, avatarUrl);
            AppLog.e("消息列表avatarUrl", avatarUrl + "");
            holder.nicknameTV.setText(nickname);

            // These marker strings must match the ones built in getMessageDigest. The matching
            // types show an icon in place of text. A sent location uses a string resource, so it
            // falls through to the text branch.
            String digest = getMessageDigest(msg2, context);
            if (digest.equals("声音voice")) {
                holder.messageTV.setVisibility(View.GONE);
                holder.mImagMessageNoText.setImageResource(R.drawable.message_voice);
                holder.mImagMessageNoText.setVisibility(View.VISIBLE);
            } else if (digest.equals("视频video")) {
                holder.messageTV.setVisibility(View.GONE);
                holder.mImagMessageNoText.setImageResource(R.drawable.message_video);
                holder.mImagMessageNoText.setVisibility(View.VISIBLE);
            } else if (digest.equals("图片picture")) {
                holder.messageTV.setVisibility(View.GONE);
                holder.mImagMessageNoText.setImageResource(R.drawable.message_pic);
                holder.mImagMessageNoText.setVisibility(View.VISIBLE);
            } else if (digest.equals("位置location")) {
                holder.messageTV.setVisibility(View.GONE);
                holder.mImagMessageNoText.setImageResource(R.drawable.message_location);
                holder.mImagMessageNoText.setVisibility(View.VISIBLE);
            } else {
                // The digest is built again here, and emoticon codes are turned into spans.
                holder.messageTV.setText(SmileUtils.getSmiledText(context, getMessageDigest(msg2, context)),
                        TextView.BufferType.SPANNABLE);
                holder.mImagMessageNoText.setVisibility(View.GONE);
                holder.messageTV.setVisibility(View.VISIBLE);
            }
            holder.timeTV.setText(DateUtils.getTimestampString(new Date(msg2.getMsgTime())));
            // The anonymous listener can only capture a final local. The listener is set again on
            // every bind, so a recycled row opens the current user.
            final String finalObjectId = objectId;
            holder.mImagHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OtherUserActivity.start(context, finalObjectId);
                }

            });
        }
        return convertView;
    }

    /**
     * 通过message对象得到要显示消息的内容
     *
     * @param message
     * @param context
     * @return
     */
    private String getMessageDigest(EMMessage message, Context context) {
        String digest = "";
        switch (message.getType()) {
            case LOCATION: // 位置消息
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    digest = "位置" + "location";
                } else {
                    digest = getStrng(context, R.string.location_prefix);
                }
                break;

            //图片消息
            case IMAGE: {
                digest = "图片" + "picture";
            }
            break;
            //声音消息
            case VOICE: {
                digest = "声音" + "voice";
            }
            break;
            //视频消息
            case VIDEO: {
                digest = "视频" + "video";
            }
            break;
            //文本消息
            case TXT:

                // A text message missing the "is_voice_call" attribute is treated as ordinary
                // text. A voice-call one gets the voice_call string put in front of it.
                if (!message.getBooleanAttribute("is_voice_call", false)) {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = txtBody.getMessage();
                } else {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = getStrng(context, R.string.voice_call) + txtBody.getMessage();
                }
                break;
            //文件消息
            case FILE: {
                digest = getStrng(context, R.string.file);
                break;
            }
            default: {
                System.err.println("error, unknow type");
                return "";
            }
        }

        return digest;
    }

    String getStrng(Context context, int resId) {
        return context.getResources().getString(resId);
    }

}

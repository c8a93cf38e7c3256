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
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.common.model.Notification2;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.user2.OtherUserActivity;
import util.AppConfig;

import java.util.Date;
import java.util.List;

/**
 * Each row shows one conversation. If it has messages, the row describes the last one; if not, it
 * is built from a Notification2 stored in the conversation's ext field.
 */
public class ConversationAdapter extends BaseAdapter {

    Context context;
    private List<EMConversation> conversations;
    LayoutInflater inflater;
    
    public ConversationAdapter(Context context, List<EMConversation> conversations) {
        this.context = context;
        this.conversations = conversations;
        inflater = LayoutInflater.from(context);
    }
    
    /**
     * getView matches the literal results for image, voice, video and received location to choose
     * an icon. Change them together. Unknown types return "" and get no icon.
     */
    private String describeMessage(EMMessage message, Context context){
        TextMessageBody body;
        String digest = "";
        switch (message.getType()) {
        case LOCATION: // 位置消息
            if (message.direct == EMMessage.Direct.RECEIVE) {
                digest = "位置location";
            } else {
                digest = getString2(context, R.string.location_prefix);
            }
            break;
        case IMAGE: // 图片消息
            digest = "图片picture";
            break;
        case VOICE:// 语音消息
            digest = "声音voice";
            break;
        case VIDEO: // 视频消息
            digest = "视频video";
            break;
        case  TXT: //文本消息
        	
        	// Text messages flagged "is_voice_call" get the voice-call label put before their
        	// text.
        	if(!message.getBooleanAttribute("is_voice_call", false)){
        	    body = (TextMessageBody) message.getBody();
        	    digest = body.getMessage();
        	}else{
        	    body = (TextMessageBody) message.getBody();
        		digest = getString2(context, R.string.voice_call) + body.getMessage();
        	}
        	break;
        case  FILE: //普通文件消息
            
        	digest = getString2(context, R.string.file);
        	break;
        default:
            System.err.println("error, unknow type");
            return "";
        }
        
        return digest;
    }

    String getString2(Context context, int resId){
        return context.getResources().getString(resId);
    }
    
    public int getCount() {
        return conversations.size();
    }

    public Object getItem(int position) {
        
        return conversations.size();
    }

    public long getItemId(int position) {
        
        return conversations.size();
    }

    /**
     * Rows are recycled, so every view touched in one branch must be reset in every other branch.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        ConversationViewHolder messageItem;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_message_item, null);
            messageItem = new ConversationViewHolder(convertView);
            convertView.setTag(messageItem);
        } else {
            messageItem = (ConversationViewHolder) convertView.getTag();
        }

        final EMConversation conversation = conversations.get(position);
        if (conversation.getMsgCount() != 0) {
            String username = conversation.getUserName();

            // 最后一条消息
            EMMessage lastMessage = conversation.getLastMessage();
            // The status label is visible only for messages this side sent. Only SUCCESS and FAIL
            // set its text and colour.
            if (lastMessage.direct ==  EMMessage.Direct.SEND) {
                messageItem.stateText.setVisibility(View.VISIBLE);

                switch (lastMessage.status) {
                case SUCCESS: // 消息发送成功
                    // For a sent message that succeeded, unread means delivered but not yet read
                    // by the peer.
                    if (lastMessage.isUnread()) {
                        messageItem.stateText.setText("送达");
                        messageItem.stateText.setTextColor(context.getResources().getColor(R.color.message_yellow));
                    } else {
                        messageItem.stateText.setText("已读");
                        messageItem.stateText.setTextColor(context.getResources().getColor(R.color.message_green));
                    }
                    break;
                case FAIL: // 消息发送失败
                    messageItem.stateText.setText("失败");
                    messageItem.stateText.setTextColor(context.getResources().getColor(R.color.red));
                    break;
                default:
                    break;
                }
            } else {
                messageItem.stateText.setVisibility(View.INVISIBLE);
            }

            // 未读数
            int unreadCount = conversation.getUnreadMsgCount();
            if (unreadCount > 0) {
                messageItem.unreadCount.setText("" + unreadCount);
                messageItem.unreadCount.setVisibility(View.VISIBLE);
            } else {
                Analytics.trackError("holder对象", messageItem+"");
                Analytics.trackError("holder对象", messageItem.unreadCount+"");
                messageItem.unreadCount.setVisibility(View.GONE);
            }

            String from = lastMessage.getFrom();
            String otherAvatarUrl = "";
            String otherUserName = "";
            String otherUserId = "";

            // If the last message's sender is not the conversation's user, this side sent it, and
            // the peer's details are in the "opposite*" attributes. Otherwise the sender is the
            // peer and its "own*" attributes apply. If an attribute is missing, the exception
            // stops the fields after it, and those stay "".
            if (!from.equals(username)) {
                try {
                    otherAvatarUrl = lastMessage.getStringAttribute("oppositeAvatar");
                    otherUserName = lastMessage.getStringAttribute("oppositeName");
                    otherUserId = lastMessage.getStringAttribute("oppositeObjectId");
                    Analytics.trackError("oppositeName", otherUserName+"");
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    otherAvatarUrl = lastMessage.getStringAttribute("ownAvatar");
                    otherUserName = lastMessage.getStringAttribute("ownName");
                    otherUserId = lastMessage.getStringAttribute("ownObjectId");
                    Analytics.trackError("ownName", otherUserName+"");
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
            final String to = lastMessage.getTo();
            // Conversations with the service account always use the default avatar and name,
            // whatever the attributes say.
            if(from.equals(AppConfig.defaultOwnerId)||to.equals(AppConfig.defaultOwnerId)){
                otherAvatarUrl = AppConfig.defaultAvatarUrl;
                otherUserName = "客服MM";
            }
            ImageLoaderHelper.displayImageWithSampling(context, messageItem.avatar, 500, otherAvatarUrl);
            Analytics.trackError("消息发送对象的环信装账号", to);
            Analytics.trackError("消息来源的环信装账号", from);
            Analytics.trackError("消息列表avatarUrl", otherAvatarUrl+"");
            messageItem.nickname.setText(otherUserName);
            // Media messages show an icon and hide the text line; everything else shows the text
            // with smileys converted.
            String descripMessage = describeMessage(lastMessage, context);
            if (descripMessage.equals("声音voice")) {
                messageItem.message.setVisibility(View.GONE);
                messageItem.messageImage.setImageResource(R.drawable.message_voice);
                messageItem.messageImage.setVisibility(View.VISIBLE);
            } else if (descripMessage.equals("视频video")) {
                messageItem.message.setVisibility(View.GONE);
                messageItem.messageImage.setImageResource(R.drawable.message_video);
                messageItem.messageImage.setVisibility(View.VISIBLE);
            } else if (descripMessage.equals("图片picture")) {
                messageItem.message.setVisibility(View.GONE);
                messageItem.messageImage.setImageResource(R.drawable.message_pic);
                messageItem.messageImage.setVisibility(View.VISIBLE);
            } else if (descripMessage.equals("位置location")) {
                messageItem.message.setVisibility(View.GONE);
                messageItem.messageImage.setImageResource(R.drawable.message_location);
                messageItem.messageImage.setVisibility(View.VISIBLE);
            } else {
                messageItem.message.setText(SmileUtils.getSmiledText(context, describeMessage(lastMessage, context)),
                        TextView.BufferType.SPANNABLE);
                messageItem.messageImage.setVisibility(View.GONE);
                messageItem.message.setVisibility(View.VISIBLE);
            }

            messageItem.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
            // Copied to a final local so the click listener can capture it.
            final  String userId = otherUserId;
            messageItem.avatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //如果消息来源是环信的ownerAccount则不进入，服务号
                    if(!from.equals(AppConfig.defaultOwnerId)&&!to.equals(AppConfig.defaultOwnerId)){
                        OtherUserActivity.start(context, userId);
                    }
                }
            });
        } else {
            // Empty conversation: the notification's id is shown as a millisecond timestamp, its
            // description is used as the avatar URL, and its url is the user id opened on click.
            // If parsing gives null, the row is returned without being filled.
            Notification2 encounterNotification2 = Notification2.fromJson(conversation.getExtField());
            if(encounterNotification2==null){
                return convertView;
            }
            messageItem.nickname.setText(encounterNotification2.name);
            messageItem.time.setText(DateUtils.getTimestampString(new Date(encounterNotification2.id)));
            ImageLoaderHelper.displayImageWithSampling(context, messageItem.avatar, 500, encounterNotification2.description);
            messageItem.stateText.setVisibility(View.INVISIBLE);

            messageItem.avatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //如果消息来源是环信的ownerAccount则不进入，服务号
                    if(!conversation.getUserName().equals(AppConfig.defaultOwnerId)){
                        OtherUserActivity.start(context, encounterNotification2.url);
                    }
                }
            });
        }

        return convertView;
    
    
    }
    
    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class ConversationViewHolder
    {

        public ConversationViewHolder(View convertView)
        {
            avatar = (ImageView) convertView.findViewById(R.id.avatar);
            unreadCount = (TextView) convertView.findViewById(R.id.unReadNumTV);
            nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            time = (TextView) convertView.findViewById(R.id.tv_time);
            message = (TextView) convertView.findViewById(R.id.tv_message);
            messageImage = (ImageView) convertView.findViewById(R.id.message_no_text);
            stateText = (TextView) convertView.findViewById(R.id.messageStateTV);
        }
        
        TextView stateText;
        ImageView avatar;
        TextView unreadCount;
        TextView nickname;
        TextView time;
        TextView message;
        ImageView messageImage;
        
    }
}

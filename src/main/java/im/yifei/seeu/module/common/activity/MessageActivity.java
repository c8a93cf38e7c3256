/*
 * Builds the message centre from three counter rows read from PrefsHelper and a list of
 * EMConversation objects sorted newest first. refresh() reads everything again; it runs on every
 * onResume and on each "newMessage" broadcast. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives exactly as long as the views it updates. The conversation
 * list is shared with ConversationAdapter, so refresh() clears and refills it in place before
 * notifying the adapter.
 */
package im.yifei.seeu.module.common.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.module.common.adapter.ConversationAdapter;
import im.yifei.seeu.module.common.model.Notification2;
import im.yifei.seeu.module.easemob.activity.ChatActivity;
import im.yifei.seeu.module.easemob.activity.SystemAnnounceRecordActivity;
import im.yifei.seeu.module.user.activity.NewFriendsMsgActivity;
import im.yifei.seeu.module.video.VideoNotiFicationActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息: system announcements, friend requests, notices on my videos, then the chats, newest
 * first.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The adapter holds this same list instance, so it must not be reassigned; a new list would
     * leave the adapter showing the old one.
     */
    private final List<EMConversation> conversations = new ArrayList<EMConversation>();
    private ConversationAdapter adapter;
    private TextView announceText;
    private TextView newFriendsText;
    private TextView videoNoticeText;

    private final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MessageActivity.class));
        activity.overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        announceText = (TextView) findViewById(R.id.tv_message_announce);
        newFriendsText = (TextView) findViewById(R.id.tv_message_new_friends);
        videoNoticeText = (TextView) findViewById(R.id.tv_message_video_notice);
        announceText.setOnClickListener(this);
        newFriendsText.setOnClickListener(this);
        videoNoticeText.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_conversation);
        adapter = new ConversationAdapter(this, conversations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        registerReceiver(newMessageReceiver, new IntentFilter("newMessage"));
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(newMessageReceiver);
        super.onDestroy();
    }

    private void refresh() {
        announceText.setText(getString(R.string.message_announce, PrefsHelper.getAnnounceRead(this)));
        newFriendsText.setText(getString(R.string.message_new_friends, PrefsHelper.getNewFriendRead(this)));
        // The video notice row adds two counters, pats and pat-likes, into one number: 3 pats and
        // 2 likes show as 5.
        videoNoticeText.setText(getString(R.string.message_video_notice,
                PrefsHelper.getPatRead(this) + PrefsHelper.getPatLikedRead(this)));
        conversations.clear();
        // A cleared chat stays in the list through what ChatActivity left in its ext field.
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // A conversation with neither messages nor an ext field is skipped, so lastTime and
            // onItemClick never see both missing.
            if (conversation.getMsgCount() > 0 || conversation.getExtField() != null) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // The arguments are swapped so the larger time comes first: a chat at 2000 sorts
                // ahead of one at 1000. Long.compare avoids the overflow that subtracting longs
                // could cause.
                return Long.compare(lastTime(b), lastTime(a));
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * The sort key is the last message's time. For an emptied chat it is the id of the
     * Notification2 stored in the ext field, and that id is compared against message times
     * directly.
     */
    private static long lastTime(EMConversation conversation) {
        EMMessage last = conversation.getLastMessage();
        return last != null ? last.getMsgTime() : Notification2.fromJson(conversation.getExtField()).id;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_message_announce:
                // The announce counter is reset before the record screen opens, and onResume
                // redraws the row when the user comes back.
                PrefsHelper.resetAnnounceRead(this);
                SystemAnnounceRecordActivity.start(this);
                break;
            case R.id.tv_message_new_friends:
                NewFriendsMsgActivity.start(this);
                break;
            case R.id.tv_message_video_notice:
                startActivity(new Intent(this, VideoNotiFicationActivity.class));
                break;
        }
    }

    /**
     * Opens the chat with the peer named as ConversationAdapter names it: by the "opposite"
     * attributes of a message this side sent, the "own" ones of a received one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EMConversation conversation = conversations.get(position);
        EMMessage last = conversation.getLastMessage();
        // No last message means a cleared chat, so the avatar, name and object id come from the
        // saved Notification2's description, name and url.
        if (last == null) {
            Notification2 notification = Notification2.fromJson(conversation.getExtField());
            ChatActivity.start3(this, conversation.getUserName(), notification.description, notification.name,
                    notification.url);
        } else {
            // After a sent last message the keys are oppositeAvatar, oppositeName and
            // oppositeObjectId; after a received one they are ownAvatar and so on. A missing
            // attribute becomes an empty string.
            String side = last.direct == EMMessage.Direct.SEND ? "opposite" : "own";
            ChatActivity.start3(this, conversation.getUserName(), last.getStringAttribute(side + "Avatar", ""),
                    last.getStringAttribute(side + "Name", ""), last.getStringAttribute(side + "ObjectId", ""));
        }
    }
}

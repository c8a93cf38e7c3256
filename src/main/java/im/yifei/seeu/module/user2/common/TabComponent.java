/*
 * Handles the action buttons on another user's profile: video call, add friend and chat. The
 * constructor looks up the four buttons under the root view and routes every click to onClick.
 * onClick starts the matching activity or sends a friend request for the stored user. A flag
 * blocks a second friend request while one is still waiting for its callback.
 */
package im.yifei.seeu.module.user2.common;

import android.content.Context;
import android.view.View;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiPost;
import im.yifei.seeu.module.easemob.activity.ChatActivity;
import im.yifei.seeu.module.videocall.activity.FriendsVideoActivity;
import im.yifei.seeu.utils.NotificationsUtil;

public class TabComponent implements View.OnClickListener{
    View addFriend;
    View chat;
    View videoCall;
    View gift;
    User user;
    Context context;
    /**
     * True from the moment a friend request is sent until its success or error callback runs.
     */
    boolean isSendFriendRequest = false;


    public TabComponent(View rootView , User user) {
        this.context = rootView.getContext();
        this.user = user;
        addFriend = rootView.findViewById(R.id.addFriend);
        chat = rootView.findViewById(R.id.chat);
        videoCall = rootView.findViewById(R.id.videoCall);
        gift = rootView.findViewById(R.id.gift);
        addFriend.setOnClickListener(this);
        chat.setOnClickListener(this);
        videoCall.setOnClickListener(this);
        gift.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoCall:
                // Calls are addressed by the user's object id.
                FriendsVideoActivity.startCall(context, user.getObjectId());
                break;
            case R.id.addFriend:
                sendAddFriendRequest();
                break;
            case R.id.chat:
                // Chat opens with the user's messaging id, plus the avatar, nickname and object id
                // for display.
                ChatActivity.start3(context, user.getEmchatId(), user.getAvatarThumbnailUrl(), user.getNickname(), user.getObjectId());
                break;

        }
    }

    private void sendAddFriendRequest() {
        // Taps made while a request is still waiting are ignored, so repeated taps cannot send
        // duplicate requests.
        if (!isSendFriendRequest) {
            isSendFriendRequest = true;
            SeeUApiPost.sendAddFriendRequest(user.getObjectId(), new AVOnApiCallBackListener<String>() {
                @Override
                public void onResponse(String response) {
                    NotificationsUtil.newShow("发送添加好友请求成功");
                    // The flag is cleared on both outcomes, so the button works again after
                    // success or failure.
                    isSendFriendRequest =false;
                }

                @Override
                public void onError(AVException e) {
                    NotificationsUtil.newShow(e);
                    isSendFriendRequest =false;
                }
            });
        }

    }
}

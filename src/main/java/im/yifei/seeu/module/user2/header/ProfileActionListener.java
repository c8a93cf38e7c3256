/*
 * Wires the chat, video call and gift buttons of a profile header view to one click handler, which
 * turns chat and video call taps into screens aimed at the given user. The user and context are
 * captured once at construction, so every later tap acts on that same user.
 */
package im.yifei.seeu.module.user2.header;

import android.content.Context;
import android.view.View;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.easemob.activity.ChatActivity;
import im.yifei.seeu.module.videocall.activity.FriendsVideoActivity;

public class ProfileActionListener implements View.OnClickListener {
    User user;
    Context context;
    View videoCallButton;
    View chatButton;
    View giftButton;

    /**
     * view must contain the chat, videoCall and gift views, or setting their listeners below fails
     * on a null view.
     */
    public ProfileActionListener(View view, User user) {
        context = view.getContext();

        this.user = user;

        chatButton = view.findViewById(R.id.chat);
        videoCallButton = view.findViewById(R.id.videoCall);
        giftButton = view.findViewById(R.id.gift);

        chatButton.setOnClickListener(this);
        videoCallButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat:
                ChatActivity.start3(context,
                        user.getEmchatId(),
                        user.getAvatarUrl(),
                        user.getNickname(),
                        user.getObjectId());
                break;
            case R.id.videoCall:
                FriendsVideoActivity.startCall(context, user.getObjectId());
                break;
            default:
                break;
        }
    }
}

/*
 * Shows a user's like and follower counts with toggle icons, and lets the viewer like, follow or
 * unfollow that user. Each tap changes the count and the icon at once and disables the icon while
 * the request runs. The error callback reverses the change. The counters live only in the
 * TextViews and are parsed back from their text on every change. The hosting context must be an
 * OtherUserActivity, because the constructor casts it.
 */
package im.yifei.seeu.module.user2.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiPost;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.utils.NotificationsUtil;

/**
 * 用户设置部分 (关注粉丝,赞得量)
 */
public class AttentionHoder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView praise;
    TextView attention;
    ImageView iv_fan;
    ImageView iv_praise;
    private OtherUserActivity activity;

    private User user;

    public AttentionHoder(View itemView, User user) {
        super(itemView);
        activity = (OtherUserActivity) itemView.getContext();
        this.user = user;

        praise = (TextView) itemView.findViewById(R.id.praise);
        attention = (TextView) itemView.findViewById(R.id.attention);
        iv_fan = (ImageView) itemView.findViewById(R.id.iv_fan);
        iv_praise = (ImageView) itemView.findViewById(R.id.iv_praise);

        // The counts are read by key from the user object; from here on the TextView text is the
        // only running copy of each count.
        praise.setText(user.getInt("likeMeCount") + "");
        attention.setText(user.getInt("followerCount") + "");

        iv_praise.setSelected(user.isLikeHim());


        iv_fan.setOnClickListener(this);
        iv_praise.setOnClickListener(this);

        // A relationship map without the isFollowee key counts as not following; a present value
        // is unboxed as a boolean.
        if (user.getMap("relationship").containsKey("isFollowee")) {
            iv_fan.setSelected((boolean) user.getMap("relationship").get("isFollowee"));
        } else {
            iv_fan.setSelected(false);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_praise:
                // A selected like icon ignores taps, so a like cannot be undone here. Only the
                // error path reselects and re-enables it; the success callback leaves it
                // unclickable.
                if (!iv_praise.isSelected()) {
                    // Optimistic update: e.g. "12" becomes "13" before the request is sent.
                    praise.setText((Integer.valueOf(praise.getText().toString()) + 1) + "");
                    iv_praise.setSelected(true);
                    iv_praise.setClickable(false);
                    SeeUApiPost.LikeUser(user.getObjectId(), new AVOnApiCallBackListener<Object>() {
                        @Override
                        public void onResponse(Object result) {
                        }

                        @Override
                        public void onError(AVException error) {
                            // Rolls back the optimistic increment, e.g. "13" back to "12", and
                            // re-enables the icon so the viewer can retry.
                            praise.setText((Integer.valueOf(praise.getText().toString()) - 1) + "");
                            iv_praise.setSelected(false);
                            iv_praise.setClickable(true);
                        }
                    });
                }
                break;
            case R.id.iv_fan:
                // The follow icon's selected state decides between following and unfollowing.
                if (!iv_fan.isSelected()) {
                    attention.setText((Integer.valueOf(attention.getText().toString()) + 1) + "");
                    iv_fan.setSelected(true);
                    // The icon stays disabled until a callback answers, so repeated taps cannot
                    // start overlapping requests.
                    iv_fan.setClickable(false);
                    SeeUApiPost.addAttentionTask(user.getObjectId(), new AVOnApiCallBackListener<String>() {
                        @Override
                        public void onResponse(String result) {
                            NotificationsUtil.newShow("关注成功");
                            iv_fan.setClickable(true);
                        }

                        @Override
                        public void onError(AVException error) {
                            attention.setText((Integer.valueOf(attention.getText().toString()) - 1) + "");
                            iv_fan.setSelected(false);
                            iv_fan.setClickable(true);
                        }
                    });
                } else {
                    // Unfollow is also applied optimistically: e.g. "40" becomes "39", and an
                    // error puts it back to "40" and reselects the icon.
                    attention.setText((Integer.valueOf(attention.getText().toString()) - 1) + "");
                    iv_fan.setSelected(false);
                    iv_fan.setClickable(false);
                    SeeUApiPost.cancelAttentionTask(user.getObjectId(), new AVOnApiCallBackListener<String>() {
                        @Override
                        public void onResponse(String result) {
                            NotificationsUtil.newShow("取消关注成功");
                            iv_fan.setClickable(true);
                        }

                        @Override
                        public void onError(AVException error) {
                            NotificationsUtil.newShow("取消关注失败");
                            attention.setText((Integer.valueOf(attention.getText().toString()) + 1) + "");
                            iv_fan.setSelected(true);
                            iv_fan.setClickable(true);
                        }
                    });
                }
                break;
        }
    }
}

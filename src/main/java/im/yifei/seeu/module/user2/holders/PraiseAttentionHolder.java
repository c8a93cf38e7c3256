/*
 * Shows a user's praise and follower counts and lets the viewer like or follow that user; on one's
 * own profile the taps open list screens instead. The counts live only in the TextViews. Each
 * action parses the shown number and changes it by one at once, and the API callbacks undo that on
 * failure. Follow changes are also pushed to the host OtherUserActivity through markFollowed and
 * markUnfollowed. updateFollowState lets that screen set the icon and count from outside.
 */
package im.yifei.seeu.module.user2.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.module.user.activity.ContactsActivity;
import im.yifei.seeu.module.user2.AllPariseActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;
import util.ToastUtils;

public class PraiseAttentionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView praiseCount;
    TextView attentionCount;
    RelativeLayout praiseArea;
    RelativeLayout attentionArea;
    ImageView followIcon;
    ImageView praiseIcon;
    private User user;
    private boolean isSelf;
    /**
     * Set only when viewing someone else; the click paths cast the view's context again rather
     * than reading this field.
     */
    private OtherUserActivity otherUserActivity;

    public PraiseAttentionHolder(View view, User user) {
        super(view);
        this.user = user;
        praiseCount = (TextView) view.findViewById(R.id.praise);
        attentionCount = (TextView) view.findViewById(R.id.attention);
        attentionArea = (RelativeLayout) view.findViewById(R.id.rl_attention);
        praiseArea = (RelativeLayout) view.findViewById(R.id.rl_praise);
        followIcon = (ImageView) view.findViewById(R.id.iv_fan);
        praiseIcon = (ImageView) view.findViewById(R.id.iv_praise);

        // Counts are written as plain integers because the click handlers read them back with
        // Integer.valueOf.
        praiseCount.setText("" + user.getInt("likeMeCount"));
        attentionCount.setText("" + user.getInt("followerCount"));
        praiseIcon.setSelected(user.isLikeHim());

        // isSelf decides every branch in onClick: one's own profile opens lists, another's
        // triggers API calls.
        isSelf = user.getObjectId().equals(User.getCurrentUser().getObjectId());
        if (!isSelf) {
            otherUserActivity = (OtherUserActivity) view.getContext();
        }

        attentionArea.setOnClickListener(this);
        praiseArea.setOnClickListener(this);

        // The follow icon starts selected only when the relationship map holds isFollowee as true;
        // a missing key means not followed.
        if (user.getMap("relationship").containsKey("isFollowee")) {
            followIcon.setSelected((Boolean) user.getMap("relationship").get("isFollowee"));
        } else {
            followIcon.setSelected(false);
        }
    }

    /**
     * state sets the icon; the count moves by one only when byseft is false. Example: 12 shown,
     * state true and byseft false give 13. The text must hold a plain integer or Integer.valueOf
     * throws.
     */
    public void updateFollowState(boolean state, boolean byseft) {
        followIcon.setSelected(state);
        if(!byseft) {
            if (state) {
                attentionCount.setText("" + (Integer.valueOf(attentionCount.getText().toString()) + 1));
            } else {
                attentionCount.setText("" + (Integer.valueOf(attentionCount.getText().toString()) - 1));
            }
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.rl_praise:
                if (isSelf) {
                    AllPariseActivity.start(view.getContext());
                } else {
                    // Liking goes one way: once the icon is selected a tap does nothing, which
                    // also blocks a second like while the request runs.
                    if (!praiseIcon.isSelected()) {

                        int count = Integer.valueOf(praiseCount.getText().toString());
                        praiseCount.setText("" + (count + 1));
                        praiseIcon.setSelected(true);
                        praiseIcon.setClickable(false);

                        // 调用点赞接口
                        CloudApi3.likeUser(user.getObjectId(), new ApiCallback<Object>() {
                            @Override
                            public void onError(AVException e) {
                                int count = Integer.valueOf(praiseCount.getText().toString());
                                praiseCount.setText("" + (count - 1));
                                praiseIcon.setSelected(false);
                                praiseIcon.setClickable(true);
                            }

                            @Override
                            public void onSuccess(Object o) {
                            }
                        });
                    }
                }
                break;
            case R.id.rl_attention:
                if (isSelf) {
                    ContactsActivity.start(view.getContext(), 1);
                } else {
                    // An unselected icon means follow and a selected one unfollow. Either way the
                    // UI flips first and attentionArea stays disabled until a callback re-enables
                    // it, so a second tap cannot start an overlapping request.
                    if (!followIcon.isSelected()) {
                        int count = Integer.valueOf(attentionCount.getText().toString());
                        attentionCount.setText("" + (count + 1));
                        followIcon.setSelected(true);
                        followIcon.setClickable(false);
                        attentionArea.setEnabled(false);
                        ((OtherUserActivity) view.getContext()).markFollowed(true);

                        // 调用关注接口
                        CloudApi3.follow(user.getObjectId(), new ApiCallback<String>() {
                            @Override
                            public void onError(AVException e) {
                                int count = Integer.valueOf(attentionCount.getText().toString());
                                attentionCount.setText("" + (count - 1));
                                followIcon.setSelected(false);
                                followIcon.setClickable(true);
                                attentionArea.setEnabled(true);
                                ((OtherUserActivity) view.getContext()).markUnfollowed(true);
                            }

                            @Override
                            public void onSuccess(String s) {
                                // Success only re-enables the area, since the count and state were
                                // already changed before the call.
                                ToastUtils.showShort("关注成功");
                                followIcon.setClickable(true);
                                attentionArea.setEnabled(true);
                            }
                        });
                    } else {

                        int count = Integer.valueOf(attentionCount.getText().toString());
                        attentionCount.setText("" + (count - 1));
                        followIcon.setSelected(false);
                        followIcon.setClickable(false);
                        attentionArea.setEnabled(false);
                        ((OtherUserActivity) view.getContext()).markUnfollowed(true);

                        CloudApi3.unfollow(user.getObjectId(), new ApiCallback<String>() {
                            @Override
                            public void onError(AVException e) {
                                // Failure restores the count, the icon and the host's followed
                                // mark, undoing the three changes made before the call.
                                ToastUtils.showShort("取消关注失败");
                                int count = Integer.valueOf(attentionCount.getText().toString());
                                attentionCount.setText("" + (count + 1));
                                followIcon.setSelected(true);
                                followIcon.setClickable(true);
                                attentionArea.setEnabled(true);
                                ((OtherUserActivity) view.getContext()).markFollowed(true);
                            }

                            @Override
                            public void onSuccess(String s) {
                                ToastUtils.showShort("取消关注成功");
                                followIcon.setClickable(true);
                                attentionArea.setEnabled(true);
                            }
                        });
                    }
                }
                break;
        }
    }
}

/*
 * Fills a profile's user id and signature and makes the status and "more videos" areas clickable.
 * init must run first, because it both writes the text and registers this object as the click
 * listener. onClick then routes each tap to the jump method that matches the view id.
 */
package im.yifei.seeu.module.user2.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.video.model.Video;

public class UserInfo implements View.OnClickListener{
    TextView mSignature;

    public void init(View rootView, User user) {
        TextView mUserId = (TextView) rootView.findViewById(R.id.userId);
        // Prepending an empty string turns the integer id into text; setText with a bare int would
        // be treated as a resource id.
        mUserId.setText("" + user.getInt("userId"));
        mSignature = (TextView) rootView.findViewById(R.id.signature);
        mSignature.setText(user.getSignature());
        TextView statusCount = (TextView) rootView.findViewById(R.id.statusCount);
        statusCount.setText("个人动态\n" + 15);
        RecyclerView statusRecycler = (RecyclerView) rootView.findViewById(R.id.statusRecycler);

        rootView.findViewById(R.id.status).setOnClickListener(this);
        rootView.findViewById(R.id.videoMore).setOnClickListener(this);
    }

    private void jumpToStatus(StatusesInfor status) {

    }
    private void jumpToStatus() {
    }
    private void jumpToVideo(Video video) {

    }

    private void jumpToVideo() {

    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in init reach this switch.
        switch (v.getId()) {
            case R.id.status:
                jumpToStatus();
                break;
            case R.id.videoMore:
                jumpToVideo();
                break;
        }
    }
}

/*
 * Handles the video section's more link and empty state for a profile. With fewer than eight
 * videos the more link is hidden. With none at all, the empty layout is shown with a message
 * chosen by whether the profile is the signed-in user's. With one to seven videos, the empty
 * layout keeps its visibility from the layout file.
 */
package im.yifei.seeu.module.user2.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user2.MoreVideoActivity;

public class VideoEmptyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView noVideoText;
    private LinearLayout noVideoLayout;
    private TextView videoMoreView;
    private User user;

    public VideoEmptyHolder(View view, User user) {
        super(view);
        this.user = user;
        noVideoLayout = (LinearLayout) view.findViewById(R.id.noVideo);
        videoMoreView = (TextView) view.findViewById(R.id.videoMore);
        noVideoText = (TextView) view.findViewById(R.id.noVideo_tv);
        videoMoreView.setOnClickListener(this);

        if (user.getVideos().size() < 8) {
            videoMoreView.setVisibility(View.GONE);
            videoMoreView.setClickable(false);
            if (user.getVideos().size() == 0) {
                noVideoLayout.setVisibility(View.VISIBLE);

                if (user.getObjectId().equals(User.getCurrentUser().getObjectId())) {
                    noVideoText.setText(view.getResources().getString(R.string.self_no_video));
                } else {
                    noVideoText.setText(view.getResources().getString(R.string.other_no_video));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.videoMore:
                // Passes false here, where ProfileBasicHolder passes true to the same screen.
                MoreVideoActivity.start(view.getContext(), user, false);
                break;
        }
    }


}

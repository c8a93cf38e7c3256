/*
 * Shows a user's status strip and video placeholders, and opens the status or video list screens
 * on tap. The constructor fills a horizontal list from the user's status list and writes a count
 * label. It also picks empty-state texts that differ between the logged-in user and another user.
 * The same user object is kept for onClick, which checks the status count and ownership again
 * before launching.
 */
package im.yifei.seeu.module.user2.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user2.MoreVideoActivity;
import im.yifei.seeu.module.user2.StatusAcitivity;
import im.yifei.seeu.module.user2.adapter.StatusAdapter;

/**
 * 用户 状态部分
 */
public class StatusHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private User user;

    private LinearLayout noVideo;
    private TextView videoMore;
    private TextView noStatus;
    private TextView noVideoTv;
    private RecyclerView statusRecycleView;
    private StatusAdapter statusAdapter;
    private RelativeLayout statusRelativelayout;

    public StatusHolder(View itemView, User user) {
        super(itemView);

        this.user = user;


        noVideo = (LinearLayout) itemView.findViewById(R.id.noVideo);
        videoMore = (TextView) itemView.findViewById(R.id.videoMore);
        noStatus = (TextView) itemView.findViewById(R.id.noStatus);
        noVideoTv = (TextView) itemView.findViewById(R.id.noVideo_tv);
        statusRecycleView = (RecyclerView) itemView.findViewById(R.id.statusRecycler);
        statusRelativelayout = (RelativeLayout) itemView.findViewById(R.id.status);

        statusRecycleView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        statusAdapter = new StatusAdapter(statusRecycleView, R.layout.item_status_photo);
        statusAdapter.setDatas(user.getStatusLis());
        statusRecycleView.setAdapter(statusAdapter);
        TextView mStatusCount = (TextView) itemView.findViewById(R.id.statusCount);
        // e.g. a count of 3 shows two lines, the label and then 3.
        mStatusCount.setText("个人动态\n" + user.getTotalStatusCount());


        videoMore.setOnClickListener(this);
        statusRelativelayout.setOnClickListener(this);
        statusRecycleView.setOnClickListener(this);
        noStatus.setOnClickListener(this);


        // With no status, the empty text is worded for a visitor or the owner by comparing object
        // ids; with any status, the layout's own text stays.
        if (user.getTotalStatusCount() == 0) {
            if (!User.getCurrentUser().getObjectId().equals(user.getObjectId())) {
                noStatus.setText("Ta还没有上传个人动态哦");
            } else {
                noStatus.setText("您还没有上传个人动态哦");
            }
        }

        // Fewer than 8 videos hide and disable the more link. At exactly 0, the noVideo block is
        // also shown with an owner or visitor message; for 1 to 7, its visibility stays as laid
        // out.
        if (user.getVideoList().size() < 8) {
            videoMore.setVisibility(View.GONE);
            videoMore.setClickable(false);
            if (user.getVideoList().size() == 0) {
                noVideo.setVisibility(View.VISIBLE);
                if (user.getObjectId().equals(User.getCurrentUser().getObjectId())) {
                    noVideoTv.setText(itemView.getResources().getString(R.string.self_no_video));
                } else {
                    noVideoTv.setText(itemView.getResources().getString(R.string.other_no_video));
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.status:
            case R.id.noStatus:
                // A visitor reaches the status screen only when there is at least one status; the
                // owner always can.
                if (user.getTotalStatusCount() > 0 || User.getCurrentUser().getObjectId().equals(user.getObjectId())) {
                    StatusAcitivity.launch(statusRecycleView.getContext(), user);
                }
                break;
            case R.id.videoMore:
                // Opens the displayed user's videos with the flag false, unlike the edit row,
                // which opens the current user's.
                MoreVideoActivity.launch(statusRecycleView.getContext(), user, false);
                break;
        }
    }
}

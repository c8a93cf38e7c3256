/*
 * Binds each VideoComment into a comment row: the author nickname colored by gender, the relative
 * creation time, the avatar, and the message with emoticons rendered. The delete control appears
 * only on comments written by the signed-in user. A reply to a target gets the part of its message
 * before the first colon tinted.
 */
package im.yifei.seeu.module.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.a_2;
import cn.bingoogolapple.androidcommon.adapter.j;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.video.model.VideoComment;
import util.DateUtils2;

public class VideoCommentAdapter extends a_2<VideoComment> {

    public VideoCommentAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void a(j holder) {
        holder.b(R.id.deleteCommentTV);
    }

    @Override
    protected void a(j viewHolder, int position, VideoComment comment) {
        ImageView avatar = (ImageView) viewHolder.c(R.id.mImagAvatar);
        TextView nickname = (TextView) viewHolder.c(R.id.nicknameTV);
        TextView content = (TextView) viewHolder.c(R.id.contentTV);
        TextView time = (TextView) viewHolder.c(R.id.timeTV);
        TextView deleteButton = (TextView) viewHolder.c(R.id.deleteCommentTV);

        nickname.setText(comment.getUser().getNickname());

        // Compares objectIds, so the delete control shows only when the current user wrote the
        // comment; it is set in both cases because rows are recycled.
        if (User.getCurrentUser().getObjectId().equals(comment.getUser().getObjectId())) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        String msg = comment.getMessage();
        SpannableString span = new SpannableString(msg);
        if (comment.getTarget() != null) {
            // For "Bob: hi" the span covers "Bob". The code expects a colon, since without one
            // indexOf returns -1 and setSpan rejects a negative end.
            int l = msg.indexOf(":");
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#FCC13A")), 0, l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        content.setText(SmileUtils.getSmiledText(b, span));
        time.setText(DateUtils2.formatTimeAgo("" + comment.getCreatedAt().getTime()));

        // Only the exact string "male" gives green; any other value gives red.
        if (comment.getUser().getGender().equals("male")) {
            nickname.setTextColor(b.getResources().getColor(R.color.green));
        } else {
            nickname.setTextColor(b.getResources().getColor(R.color.red));
        }

        ImageLoaderHelper.displayImageWithSampling(b, avatar, 500, comment.getUser().getAvatarUrl());

    }

}

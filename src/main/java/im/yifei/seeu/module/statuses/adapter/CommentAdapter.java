/*
 * A list adapter over comments supplied by setComments or refreshComments; neither method
 * notifies, so the caller refreshes the list itself. getView binds the nickname coloured by
 * gender, the message with emoticons and a highlighted reply prefix, the relative time and the
 * avatar. The delete button shows only on the current user's comments. Tapping it calls
 * CloudApi.deleteComment. On success, the comment is removed from the list, the list is refreshed
 * and OnCommentDeleteListener is told.
 */
package im.yifei.seeu.module.statuses.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import util.DateUtils2;
import util.ToastUtils;
import im.yifei.seeu.module.common.model.Comment;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so a successful delete also removes the comment from the caller's
     * ArrayList.
     */
    private ArrayList<? extends Comment> comments;
    private OnCommentDeleteListener deleteListener;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public Comment getComment(int position) {
        return comments.get(position);
    }

    /**
     * Removal uses remove(comment) rather than position, so it finds the comment even if rows
     * shifted after binding.
     */
    public void deleteComment(final Comment comment, final int position) {
        CloudApi.deleteComment(comment, new ApiCallback<String>() {
            @Override
            public void onError(AVException e) {
                ToastUtils.showError(e);
            }

            @Override
            public void onSuccess(String s) {
                Analytics.trackError("删除返回数据",""+s);
                ToastUtils.showShort(SeeUApplication.getInstance(), "删除成功");
                comments.remove(comment);
                notifyDataSetChanged();
                if (deleteListener!=null) {
                    deleteListener.onCommentDeleted();
                }
            }
        });
    }

    public void setOnDeleteListener(OnCommentDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setComments(ArrayList<? extends Comment> comments) {
        this.comments = comments;
    }

    /**
     * Same as setComments. Call notifyDataSetChanged afterwards for the list to redraw.
     */
    public void refreshComments(ArrayList<? extends Comment> comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before comments are set.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_circle_comment_item, parent, false);
            holder = new CommentHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        final Comment comment = getComment(position);
        holder.nickname.setText(comment.getUser().getNickname());
        // Matches by objectId against the current user. Each bind sets the visibility both ways,
        // so a recycled row never keeps a stale button.
        if (comment.getUser().getObjectId().equals(User.getCurrentUser().getObjectId())) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        String msg = comment.getMessage();
        SpannableString spannableString = new SpannableString(msg);
        if (comment.getTarget() != null) {
            // For a reply, the span covers [0, first colon). For "Tom:hi", indexOf gives 3 and
            // "Tom" is coloured.
            int colonPosition = msg.indexOf(":");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FCC13A"));
            spannableString.setSpan(colorSpan, 0, colonPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.content.setText(SmileUtils.getSmiledText(context, spannableString));
        // Epoch milliseconds as a decimal string, for example 1000 becomes "1000", which is the
        // form formatTimeAgo takes.
        String createTime = ""+comment.getCreatedAt().getTime();
        holder.time.setText(DateUtils2.formatTimeAgo(createTime));

        // Only "male" gets green; any other gender string gets red.
        if (comment.getUser().getGender().equals("male")) {
            holder.nickname.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            holder.nickname.setTextColor(context.getResources().getColor(R.color.red));
        }
        ImageLoaderHelper.displayImageWithSampling(context, holder.avatar, 500, comment.getUser().getAvatarUrl());
        // The listener is reset on every bind, so a recycled row deletes the comment it currently
        // shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteComment(comment, position);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views in the view tag, so a recycled view skips the findViewById
     * lookups.
     */
    public class CommentHolder {
        ImageView avatar;
        TextView nickname;
        TextView content;
        TextView time;
        TextView deleteButton;

        public CommentHolder(View convertView) {
            avatar = (ImageView) convertView.findViewById(R.id.mImagAvatar);
            nickname = (TextView) convertView.findViewById(R.id.nicknameTV);
            content = (TextView) convertView.findViewById(R.id.contentTV);
            time = (TextView) convertView.findViewById(R.id.timeTV);
            deleteButton = (TextView) convertView.findViewById(R.id.deleteCommentTV);
        }
    }

    public interface OnCommentDeleteListener{
        public void onCommentDeleted();
    }
}

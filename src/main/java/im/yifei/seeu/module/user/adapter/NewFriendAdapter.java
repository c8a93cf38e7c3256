/*
 * Binds a list of InviteMessage entries to rows showing avatar, name, message text and a short
 * date. Rows not yet handled show an action button that forwards the message to the
 * ButtonClickListener; handled rows hide the button and show the stored status text instead.
 * Tapping the avatar opens the profile of the message's oppositeId through MyUserInfoActivity. The
 * adapter reads the caller's list as passed and never changes it, so changes made by the caller
 * appear after notifyDataSetChanged.
 */
package im.yifei.seeu.module.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.module.user.activity.MyUserInfoActivity;
import im.yifei.seeu.module.user.model.InviteMessage;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.utils.DateUtils;
import im.yifei.seeu.widget.CircleImageView;

import java.util.List;

/**
 * 申请与通知adapter
 */
public class NewFriendAdapter extends BaseAdapter {
    Context context;
    List<InviteMessage> messages;
    private ButtonClickListener buttonClickListener;

    public NewFriendAdapter(Context context, List<InviteMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public int getCount() {
        return messages.size();
    }

    public InviteMessage getItem(int position) {
        return messages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but not attaching gives the row the ListView's layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_message, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final InviteMessage message = getItem(position);
        holder.name.setText(message.name);
        holder.reason.setText(message.desc);
        holder.date.setText(DateUtils.formatShortDate(message.mDate));
        ModifiedPictures.urlAvatar(context, holder.avatar, 500, message.avatar);


        // Rebound on every bind so a recycled row opens the profile of its current message, not an
        // earlier one.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUserInfoActivity.startUserInfo(context, message.oppositeId);
            }
        });

        // Both visibilities are set in each branch because a recycled row may come from the other
        // state.
        if (message.isHandler) {
            holder.handler.setVisibility(View.GONE);
            holder.status.setText(message.status);
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.handler.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
            // A tap does nothing while no ButtonClickListener has been set. Handled rows keep any
            // older listener, but their button is hidden.
            holder.handler.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (buttonClickListener != null) {
                        buttonClickListener.click(message);
                    }
                }
            });
        }
        return convertView;
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Caches the view lookups for one row; it is created once per inflated view and stored as its
     * tag.
     */
    private static class ViewHolder {
        CircleImageView avatar;
        TextView name;
        TextView reason;
        TextView status;
        TextView date;
        Button handler;

        public ViewHolder(View v) {
            avatar = (CircleImageView) v.findViewById(R.id.avatar);
            name = (TextView) v.findViewById(R.id.tv_nickname);
            reason = (TextView) v.findViewById(R.id.tv_message);
            status = (TextView) v.findViewById(R.id.status);
            date = (TextView) v.findViewById(R.id.tv_time);
            handler = (Button) v.findViewById(R.id.button);
        }
    }

    public interface ButtonClickListener {
        void click(InviteMessage message);
    }

}

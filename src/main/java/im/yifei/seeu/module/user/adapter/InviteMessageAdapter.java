/*
 * Lists invite messages with the sender's avatar, name, text and a smart-formatted time. A handled
 * message shows its status text. An unhandled one shows an action button that hands the message to
 * the InviteActionListener. Tapping the avatar opens that user's profile through
 * MyUserInfoActivity. The adapter keeps the list reference it was given, so changes to that list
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
import util.DateUtils2;
import im.yifei.seeu.module.user.activity.MyUserInfoActivity;
import im.yifei.seeu.module.user.model.InviteMessage;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.widget.CircleImageView;

import java.util.List;

public class InviteMessageAdapter extends BaseAdapter {
    Context context;
    List<InviteMessage> messages;

    private InviteActionListener actionListener;

    public InviteMessageAdapter(Context context, List<InviteMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public InviteMessage getMessage(int position){
        return messages.get(position);
    }

    public void setActionListener(InviteActionListener listener){
        actionListener = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InviteViewHolder holder;
        if(convertView == null){
            // Inflated against parent without attaching, so the layout's own parameters apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_message,parent,false);
            holder = new InviteViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (InviteViewHolder) convertView.getTag();
        }

        // Final so the click listeners below refer to this row's message, not the one a recycled
        // row shows later.
        final InviteMessage item = getMessage(position);
        holder.nickname.setText(item.name);
        holder.message.setText(item.desc);
        holder.time.setText(DateUtils2.formatSmart(item.mDate));
        ImageLoaderHelper.displayAskHeadImage(context,holder.avatar,500,item.avatar);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUserInfoActivity.startUserInfo(context,item.oppositeId);
            }
        });

        // Both branches set both views' visibility, because a recycled row may come from the other
        // state. A handled row keeps any old button listener, but the button is hidden.
        if(item.isHandler) {
            holder.actionButton.setVisibility(View.GONE);
            holder.status.setText(item.status);
            holder.status.setVisibility(View.VISIBLE);
        }else{
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the button does nothing.
                    if(actionListener != null)
                        actionListener.onItemAction(item);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's views so recycled rows skip the lookups.
     */
    private static class InviteViewHolder {
        CircleImageView avatar;
        TextView nickname;
        TextView message;
        TextView time;
        TextView status;
        Button actionButton;
        public InviteViewHolder(View itemView) {
            avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            message = (TextView) itemView.findViewById(R.id.tv_message);
            status = (TextView) itemView.findViewById(R.id.status);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            actionButton = (Button) itemView.findViewById(R.id.button);
        }
    }

    public interface InviteActionListener{
        /**
         * Called with the message whose action button was tapped.
         */
        void onItemAction(InviteMessage item);
    }
}

/*
 * Builds one list row per MessageInfo reward. The sender fills the avatar, the body picks the
 * nickname colour, and the receiver gives the shown name. Tapping the avatar opens
 * OtherUserActivity with the subject as the user id. setRewards only swaps the list reference, so
 * the caller has to call notifyDataSetChanged to redraw.
 */
package im.yifei.seeu.module.reward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.MessageInfo;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.user2.OtherUserActivity;

import java.util.ArrayList;

public class ReceivedRewardAdapter extends BaseAdapter {
    Context context;
    private ArrayList<MessageInfo> rewards;

    public ReceivedRewardAdapter(Context context, ArrayList<MessageInfo> rewards) {
        this.context = context;
        this.rewards = rewards;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    public MessageInfo getReward(int postion) {
        return this.rewards.get(postion);
    }

    public void setRewards(ArrayList<MessageInfo> rewards) {
        this.rewards = rewards;
    }

    @Override
    public int getCount() {
        return this.rewards.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getReward(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call and the recycled view is ignored, so the tag set
        // below is never read back here.
        view = LayoutInflater.from(context).inflate(R.layout.list_friend_reward_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        final MessageInfo info = this.rewards.get(position);
        ImageLoaderHelper.displaySquareDefaultImage(context, viewHolder.avatar, 500, info.getSender());
        // A body of exactly "female" gives red, and any other body gives green.
        if (info.getBody().equals("female")) {
            viewHolder.nickname.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            viewHolder.nickname.setTextColor(context.getResources().getColor(R.color.green));
        }
        String name = info.getReceiver();
        // Names over three characters are cut to their first two plus "...". For example, "abcd"
        // shows as "ab...", while "abc" is shown in full.
        if (name.length() > 3) {
            String nick = name.substring(0, 2);
            viewHolder.nickname.setText(nick + "...");
        } else {
            viewHolder.nickname.setText(info.getReceiver());
        }
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is read when the avatar is tapped and passed as the id of the user
                // to open.
                String otherId = info.getSubject();
                OtherUserActivity.start(context, otherId);
            }
        });
        return view;
    }

    /**
     * ViewHolder
     */
    private class ViewHolder {
        ImageView avatar;
        TextView nickname;

        public ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.mImagAvatar);
            nickname = (TextView) view.findViewById(R.id.nicknameTV);
        }
    }
}

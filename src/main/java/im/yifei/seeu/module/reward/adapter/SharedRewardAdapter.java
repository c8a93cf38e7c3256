/*
 * Builds one list row per MessageInfo share reward. Each row shows the sender's avatar, the
 * receiver's name coloured by the body, and a sentence built from the relative time, a label
 * chosen from the label field, and the keyword as the points earned. Tapping the avatar opens
 * OtherUserActivity with the subject as the user id. setRewards only replaces the list reference,
 * so callers must call notifyDataSetChanged themselves.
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
import util.DateUtils2;

import java.util.ArrayList;

public class SharedRewardAdapter extends BaseAdapter {
    Context context;
    private ArrayList<MessageInfo> rewards;

    public SharedRewardAdapter(Context context, ArrayList<MessageInfo> rewards) {
        this.context = context;
        this.rewards = rewards;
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
        // Returns the position itself rather than the MessageInfo, so getItem cannot be used to
        // fetch a reward.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view is not reused, so the tag set
        // below is not read back here.
        view = LayoutInflater.from(context).inflate(R.layout.list_share_reward_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        final MessageInfo info = this.rewards.get(position);
        ImageLoaderHelper.displaySquareDefaultImage(context, viewHolder.avatar, 500, info.getSender());

        // A body of exactly "female" colours the name red, and anything else green.
        if (info.getBody().equals("female")) {
            viewHolder.nickname.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            viewHolder.nickname.setTextColor(context.getResources().getColor(R.color.green));
        }
        viewHolder.nickname.setText(info.getReceiver());

        String label;
        // A label of "chat" picks the first text, and every other label, including an empty one,
        // picks the second.
        if (info.getLabel().equals("chat")) {
            label = "视频聊天获得收益";
        } else {
            label = "充值成功";
        }

        // The timestamp is turned into a string by concatenation before formatting. The keyword is
        // inserted as the points count, so a keyword of 50 ends the sentence with 50 followed by
        // the points word.
        viewHolder.message.setText("在" + DateUtils2.formatTimeAgo("" + info.getTimestamp()) + label + ",你获得" + info.getKeyword() + "积分。");
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is read at tap time and used as the id of the user to open.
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
        TextView message;

        public ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            nickname = (TextView) view.findViewById(R.id.nicknameTV);
            message = (TextView) view.findViewById(R.id.messageTV);
        }
    }
}

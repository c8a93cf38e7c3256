/*
 * Lists users who joined through the current user's referral, showing each one's avatar, username
 * and a message saying how long ago their account was created. Rows are reused through a holder
 * stored as the view's tag.
 */
package im.yifei.seeu.module.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.common.model.UserRecord;
import util.DateUtils2;

import java.util.ArrayList;

public class RewardAdapter extends BaseAdapter
{
    private Context context;
    /**
     * The empty default is replaced by whatever list the constructor receives, so a list must be
     * passed for getCount to work.
     */
    ArrayList<UserRecord> rewards = new ArrayList<>();
    
    public RewardAdapter(Context context, ArrayList<UserRecord> rewards)
    {
        this.context = context;
        this.rewards = rewards;
    }
    
    @Override
    public int getCount()
    {
        return rewards.size();
    }
    
    @Override
    public Object getItem(int i)
    {
        return rewards.get(i);
    }
    
    @Override
    public long getItemId(int i)
    {
        return i;
    }
    
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        RewardViewHolder holder;
        if (convertView == null)
        {
            // Inflation with a null root happens only when no view is recycled; recycled views
            // keep their holder in the tag.
            convertView = View.inflate(context, R.layout.item_reward_history, null);
            holder = new RewardViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (RewardViewHolder) convertView.getTag();
        }
        
        ImageLoaderHelper.displayAskHeadImage(context, holder.avatar, 500, rewards.get(i).user.getAvatarUrl());
        holder.nickname.setText(rewards.get(i).user.getUsername());
        // The creation time reaches DateUtils2.formatTimeAgo as a string of epoch milliseconds,
        // not as a Date.
        String registerTimeStamp = rewards.get(i).user.getCreatedAt().getTime() + "";
        holder.message.setText("在" + DateUtils2.formatTimeAgo(registerTimeStamp) + "通过您的推荐加入SeeU");
        
        return convertView;
    }
    
    private class RewardViewHolder
    {
        ImageView avatar;
        TextView nickname;
        TextView message;
        
        public RewardViewHolder(View convertView)
        {
            avatar = (ImageView) convertView.findViewById(R.id.avatar);
            nickname = (TextView) convertView.findViewById(R.id.nicknameTV);
            message = (TextView) convertView.findViewById(R.id.tv_message);
        }
    }
}

/*
 * Builds the rows of a ranking list from User objects in rank order, where position 0 is rank 1.
 * Each row shows a crown for the top three, the rank number, avatar, nickname, place, age,
 * gender-coloured icons, and the like count for the period fixed by rankType. getView recycles row
 * views through a ViewHolder stored as the view's tag.
 */
package im.yifei.seeu.module.ranking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.bean.User;

import java.util.List;

public class RankingAdapter extends BaseAdapter {
    Context context;

    /**
     * The constructor always overwrites this default and there is no setter, so changing the
     * period means building a new adapter.
     */
    String rankType = "all";

    private List<User> users;

    public RankingAdapter(Context context, List<User> users, String rankType) {
        this.context = context;
        this.users = users;
        this.rankType = rankType;
    }

    /**
     * This only swaps the list reference; the list view redraws only when notifyDataSetChanged is
     * called, which this method does not do.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * Reassigned at the start of every getView call, so nothing carries over from one call to the
     * next.
     */
    private ViewHolder holder;

    @Override
    public int getCount() {
        // users must be non-null here.
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the root layout params from list_ranking_item are
            // not applied. The holder looks up the row's child views once, and the tag then
            // carries them on reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_ranking_item, null);

            holder = new ViewHolder(convertView);

            //给convertView设置Tag，当重复使用ConvertView时，这个ConvertView和它内部的控件已经实例化了，可以直接取
            convertView.setTag(holder);
        } else {
            //取出holder
            holder = (ViewHolder) convertView.getTag();
        }

        User user = users.get(position);

        // In every branch the rank text is position + 1. Positions 0, 1 and 2 get gold, silver and
        // copper crowns with red numbers; position 4, for example, shows "5" in black with the
        // crown hidden. Each branch sets both visibility and colour because a recycled row may
        // come from a different rank.
        if (position == 0) {
            holder.crownView.setImageResource(R.drawable.iv_crown_gold);
            holder.rankView.setText("" + (position + 1));
            holder.rankView.setTextColor(context.getResources().getColor(R.color.red));
            holder.crownView.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.crownView.setImageResource(R.drawable.iv_crown_silver);
            holder.rankView.setText("" + (position + 1));
            holder.rankView.setTextColor(context.getResources().getColor(R.color.red));
            holder.crownView.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            holder.crownView.setImageResource(R.drawable.iv_crown_copper);
            holder.rankView.setText("" + (position + 1));
            holder.rankView.setTextColor(context.getResources().getColor(R.color.red));
            holder.crownView.setVisibility(View.VISIBLE);
        } else {
            holder.crownView.setVisibility(View.GONE);
            holder.rankView.setText("" + (position + 1));
            holder.rankView.setTextColor(context.getResources().getColor(R.color.black));
            holder.crownView.setVisibility(View.GONE);
        }


        ImageLoaderHelper.displayImageWithSampling(context,
                holder.avatarView,
                500,
                user.getAvatarUrl());

        holder.nickNameView.setText(user.getNickname());
        // Province and city are joined with a dot, so "A" and "B" give "A.B".
        holder.addressView.setText(user.getProvince() + "." + user.getCity());
        holder.ageView.setText("" + user.getAgeText());

        // Picks the counter that matches rankType; any other value leaves likeNumView untouched,
        // so it keeps whatever text a recycled row had.
        if (rankType.equals("all")) {
            holder.likeNumView.setText("" + user.getLikeNum());
        } else if (rankType.equals("quarter")) {
            holder.likeNumView.setText("" + user.getQuarterLikeNum());
        } else if (rankType.equals("month")) {
            holder.likeNumView.setText("" + user.getMonthLikeNum());
        } else if (rankType.equals("week")) {
            holder.likeNumView.setText("" + user.getWeekLikeNum());
        }


        // getGender must be non-null. Any value other than "male" gets the female icons and red
        // age text.
        if (user.getGender().equals("male")) {
            holder.sexView.setImageResource(R.drawable.iv_sex_man_blue);
            holder.ageView.setTextColor(context.getResources().getColor(R.color.green));
            holder.heartView.setImageResource(R.drawable.iv_heart_blue);
        } else {
            holder.sexView.setImageResource(R.drawable.iv_sex_woman_red);
            holder.ageView.setTextColor(context.getResources().getColor(R.color.red));
            holder.heartView.setImageResource(R.drawable.iv_heart_red);
        }

        return convertView;
    }


    /**
     * Caches the row's child views so that recycled rows skip repeated findViewById lookups.
     */
    public class ViewHolder {
        ImageView crownView;
        ImageView avatarView;
        ImageView sexView;
        ImageView heartView;

        TextView rankView;
        TextView nickNameView;
        TextView ageView;
        TextView addressView;
        TextView likeNumView;

        public ViewHolder(View view) {
            crownView = (ImageView) view.findViewById(R.id.mImagCrown);
            avatarView = (ImageView) view.findViewById(R.id.mImagAvatar);
            sexView = (ImageView) view.findViewById(R.id.mImagSex);
            heartView = (ImageView) view.findViewById(R.id.mImagHeart);
            rankView = (TextView) view.findViewById(R.id.rankingTV);
            nickNameView = (TextView) view.findViewById(R.id.nickNameTV);
            ageView = (TextView) view.findViewById(R.id.ageTV);
            addressView = (TextView) view.findViewById(R.id.addressTV);
            likeNumView = (TextView) view.findViewById(R.id.likeNumTV);

        }
    }


}

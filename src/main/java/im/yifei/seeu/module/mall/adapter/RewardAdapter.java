/*
 * Shows reward history rows, turning each item's type and amount into a sentence and its time into
 * a formatted date. The list starts empty and is replaced as a whole by setData. setData does not
 * refresh the view, so the caller has to do that. Rows are recycled through a ViewHolder stored in
 * the view tag.
 */
package im.yifei.seeu.module.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.module.mall.bean.HistoryItem;
import im.yifei.seeu.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class RewardAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount returns 0 before setData is called.
     */
    List<HistoryItem> list = new ArrayList<>();
    Context context;


    public RewardAdapter(Context mContext) {
        this.context = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }


    /**
     * Replaces the list reference rather than copying into the current list, so later changes to
     * the passed list show through.
     */
    public void setData(List<HistoryItem> rewardList) {
        this.list = rewardList;
    }

    @Override
    public HistoryItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so item ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common_history, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HistoryItem reward = getItem(position);
        String type = reward.getType();
        // Types other than the two below leave this empty, so the row shows only the date. For
        // example, type present with amount 5 reads 系统赠送5U币.
        String content = "";
        if (type.equals("present")) {
            content = "系统赠送" + reward.getAmount() + "U币";
        } else if (type.equals("inviteUser")) {
            content = "邀请好友获得" + reward.getAmount() + "U币";
        }

        holder.mContent.setText(content);
        // The reward time is formatted by DateUtils on every bind, so recycled rows always show
        // the current item's date.
        holder.mDate.setText(DateUtils.formatDate(reward.getTime()));
        return convertView;
    }

    private class ViewHolder {
        ImageView mIcon;
        TextView mContent;
        TextView mDate;

        public ViewHolder(View v) {
            mIcon = (ImageView) v.findViewById(R.id.history_icon);
            mContent = (TextView) v.findViewById(R.id.history_content);
            mDate = (TextView) v.findViewById(R.id.history_date);
        }
    }
}

/*
 * Lists reward history entries, turning each entry's type and amount into a line of U-coin text
 * shown beside how long ago it was granted. The list starts empty and is replaced as a whole by
 * setItems.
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
import util.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class RewardHistoryAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount is 0 until setItems is called.
     */
    List<HistoryItem> items = new ArrayList<HistoryItem>();
    Context context;

    public RewardHistoryAdapter(Context context) {
        this.context = context;
    }

    public HistoryItem getRewardAt(int position) {
        return items.get(position);
    }

    /**
     * Replaces only the list reference; the caller must call notifyDataSetChanged for the list
     * view to redraw.
     */
    public void setItems(List<HistoryItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getRewardAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RewardHistoryHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_common_history, parent, false);
            holder = new RewardHistoryHolder(view);
            view.setTag(holder);
        } else {
            holder = (RewardHistoryHolder) view.getTag();
        }

        HistoryItem item = getRewardAt(position);

        // Only "present" and "inviteUser" produce text; a "present" entry of 10, for example,
        // shows "系统赠送10U币". Any other type leaves the row blank, and a null type throws
        // NullPointerException on equals.
        String type = item.getType();
        String content = "";
        if (type.equals("present")) {
            content = "系统赠送" + item.getAmount() + "U币";
        } else if (type.equals("inviteUser")) {
            content = "邀请好友获得" + item.getAmount() + "U币";
        }

        holder.contentText.setText(content);
        // The grant Date becomes its epoch-millisecond value as a decimal string for
        // DateUtils2.formatTimeAgo.
        holder.dateText.setText(DateUtils2.formatTimeAgo("" + item.getTime().getTime()));

        return view;
    }


    private class RewardHistoryHolder {
        ImageView icon;
        TextView contentText;
        TextView dateText;

        public RewardHistoryHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.history_icon);
            contentText = (TextView) view.findViewById(R.id.history_content);
            dateText = (TextView) view.findViewById(R.id.history_date);
        }
    }
}

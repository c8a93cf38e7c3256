/*
 * Lists video reward records: each row shows the sponsor's avatar, the record's describe() text
 * and how long ago it happened. Tapping the avatar opens OtherUserActivity for that sponsor. The
 * record list belongs to the caller and is read through getPointRecordAt, getItem and getCount;
 * row ids are positions.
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
import im.yifei.seeu.module.mall.bean.VideoRewardRecord;
import im.yifei.seeu.module.user2.OtherUserActivity;
import util.DateUtils2;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.List;

public class PointHistoryAdapter extends BaseAdapter {

    Context context;
    List<VideoRewardRecord> items;

    public PointHistoryAdapter(Context context, List<VideoRewardRecord> items) {
        this.context = context;
        this.items = items;
    }

    public VideoRewardRecord getPointRecordAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPointRecordAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    private class PointHistoryHolder {
        ImageView avatar;
        TextView contentText;
        TextView dateText;

        public PointHistoryHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.point_history_avatar);
            contentText = (TextView) view.findViewById(R.id.point_history_content);
            dateText = (TextView) view.findViewById(R.id.point_history_date);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PointHistoryHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_point_history_new, parent, false);
            holder = new PointHistoryHolder(view);
            view.setTag(holder);
        } else {
            holder = (PointHistoryHolder) view.getTag();
        }

        // Final so the avatar click listener captures this row's record; the listener is replaced
        // on every bind, so a recycled avatar opens the user now shown and not the earlier one.
        final VideoRewardRecord item = getPointRecordAt(position);

        holder.contentText.setText(item.describe());
        holder.dateText.setText(DateUtils2.formatTimeAgo("" + item.time.getTime()));
        // Every record needs a non-null sponsor, since both the avatar URL here and the click
        // handler read from it.
        ImageLoaderHelper.displayImageWithSampling(context, holder.avatar, 500, item.sponsor.getAvatarUrl());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the sponsor's "id" field, as a string, to OtherUserActivity.start along
                // with the adapter's context.
                OtherUserActivity.start(context, item.sponsor.getString("id"));
            }
        });
        return view;
    }
}

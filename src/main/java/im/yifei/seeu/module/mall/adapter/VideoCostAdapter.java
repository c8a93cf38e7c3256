/*
 * Lists video-call spending records, each row showing the other user's avatar, a line naming that
 * user and the U coins spent, and how long ago it happened. The spent amount is highlighted by
 * rendering the line as HTML with a font color. Tapping the avatar opens MyUserInfoActivity for
 * that user. The list belongs to the caller, and row ids are positions.
 */
package im.yifei.seeu.module.mall.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.module.mall.bean.OrderDetail;
import im.yifei.seeu.module.user.activity.MyUserInfoActivity;
import util.DateUtils2;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.List;

public class VideoCostAdapter extends BaseAdapter  {

    Context context;
    List<OrderDetail> items;

    public VideoCostAdapter(Context context, List<OrderDetail> items) {
        this.context = context;
        this.items = items;
    }

    public OrderDetail getVideoCostAt(int position) {
        return items.get(position);
    }

    private class VideoCostHolder {
        ImageView avatar;
        TextView contentText;
        TextView dateText;

        public VideoCostHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.mImagAvatar);
            contentText = (TextView) view.findViewById(R.id.history_content);
            dateText = (TextView) view.findViewById(R.id.history_date);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getVideoCostAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        VideoCostHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_video_cost_item, parent, false);
            holder = new VideoCostHolder(view);
            view.setTag(holder);
        } else {
            holder = (VideoCostHolder) view.getTag();
        }

        // Final so the avatar click listener captures this row's record; replacing the listener on
        // each bind keeps recycled rows pointed at the right user.
        final OrderDetail item = getVideoCostAt(position);

        // The avatar is loaded from getAvatar on every bind, so a recycled row shows the current
        // user's picture.
        ImageLoaderHelper.displayAskHeadImage(context, holder.avatar, 500, item.getAvatar());
        // the nickname is user input, so it is escaped before being rendered as HTML
        holder.contentText.setText(Html.fromHtml(String.format("与 %s 视频消费 <font color=\"#fabe00\">%s</font> U币",
                TextUtils.htmlEncode(String.valueOf(item.getNickname())), item.getCost())));
        // The creation Date becomes its epoch-millisecond value as a decimal string for
        // DateUtils2.formatTimeAgo.
        holder.dateText.setText(DateUtils2.formatTimeAgo("" + item.getCreatedTime().getTime()));

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user page for getUserId using the adapter's context.
                MyUserInfoActivity.startUserInfo(context,item.getUserId());
            }
        });

        return view;
    }
}

/*
 * Binds a list of OrderDetail records to list rows that show the other user's avatar, a line with
 * the U coin cost of a video with that user (amount coloured), and the formatted creation time.
 * The list is stored as passed, not copied, so the count and rows follow that list. Row views are
 * reused: a ViewHolder is kept in each view's tag. Tapping the avatar opens the user info screen
 * for that record's user id.
 */
package im.yifei.seeu.module.mall.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.module.mall.bean.CommonHistory;
import im.yifei.seeu.module.mall.bean.OrderDetail;
import im.yifei.seeu.module.user.activity.MyUserInfoActivity;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.utils.DateUtils;

import java.util.List;

public class VideoCostAdaspter extends BaseAdapter{

    Context context;
    List<OrderDetail> costList;

    public VideoCostAdaspter(Context context,List<OrderDetail> costHistoryList) {
        this.context = context;
        this.costList = costHistoryList;
    }

    @Override
    public int getCount() {
        return costList.size();
    }

    @Override
    public OrderDetail getItem(int position) {
        return costList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate and look up child views only for a new row; a recycled row already carries its
        // holder in the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_video_cost_item,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener below captures this row's record.
        final OrderDetail history = getItem(position);
        ModifiedPictures.myUrlAvatar(context,holder.mImagAvatar,500,history.getAvatar());
        // Html.fromHtml turns the font tag into coloured text, so the cost shows highlighted after
        // the nickname.
        holder.mContent.setText(Html.fromHtml(String.format("与 %s 视频消费 <font color=\"#fabe00\">%s</font> U币",history.getNickname(),history.getCost())));
        holder.mDate.setText(DateUtils.formatDate(history.getCreatedTime()));

        // The listener is set again on every bind, so a recycled row opens the user of its current
        // record, not of an earlier one.
        holder.mImagAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUserInfoActivity.startUserInfo(context,history.getUserId());
            }
        });
        return convertView;

    }


    private void formatContent(CommonHistory history,TextView textView){
        if (history.fomate){
            textView.setText(Html.fromHtml(history.content));
        }
        else textView.setText(history.content);
    }

    /**
     * Caches the three child views so findViewById runs once per inflated row.
     */
    private class ViewHolder{
        TextView mContent;
        TextView mDate;
        ImageView mImagAvatar;

        public ViewHolder(View v){
            mImagAvatar = (ImageView) v.findViewById(R.id.mImagAvatar);
            mContent = (TextView) v.findViewById(R.id.history_content);
            mDate = (TextView) v.findViewById(R.id.history_date);
        }
    }
}

/*
 * Binds exchange history records to rows. Each row shows the gift name inside a fixed success
 * sentence, the points spent, the formatted date, a colored success or failure status and the gift
 * image. Rows reuse a ViewHolder kept in the view tag, and the history list is held by reference.
 * formatStatusContent chooses the status text and its color together, so the two always match. The
 * list must stay non-null, because getCount and getItem read it directly.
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
import im.yifei.seeu.module.mall.bean.ExchangeGiftHistory;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.utils.DateUtils;

import java.util.List;

public class GiftExHistoryAdapter extends BaseAdapter {
    Context context;
    List<ExchangeGiftHistory> commonHistoryList;

    public GiftExHistoryAdapter(Context context, List<ExchangeGiftHistory> commonHistoryList) {
        this.context = context;
        this.commonHistoryList = commonHistoryList;
    }

    @Override
    public int getCount() {
        return commonHistoryList.size();
    }

    @Override
    public ExchangeGiftHistory getItem(int position) {
        return commonHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_exchange_history, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExchangeGiftHistory history = getItem(position);
        // The name goes inside the parentheses of a fixed template; for example, the name X gives
        // 成功兑换（X）一台.
        holder.mName.setText(String.format("成功兑换（%s）一台", history.name));
        // Puts a fixed label before the points spent; string concatenation turns the number into
        // text.
        holder.mPoint.setText("消耗积分：" + history.point);
        // The raw date is handed to DateUtils for display formatting rather than shown as stored.
        holder.mDate.setText(DateUtils.formatDate(history.date));
        // Both text and color are set on every bind, so a recycled row never keeps the previous
        // record's status color.
        formatStatusContent(history.isSuccess, holder.mStatus);
        // Loads the gift image into the icon view through the shared picture helper, passing 16
        // along with the URL.
        ModifiedPictures.urlAvatar(context, holder.mIcon, 16, history.imageUrl);

        return convertView;
    }

    private void formatContent(CommonHistory history, TextView textView) {
        if (history.fomate) {
            textView.setText(Html.fromHtml(history.content));
        } else {
            textView.setText(history.content);
        }
    }

    /**
     * Success and failure each set their own label and color resource, and the color is read from
     * the adapter's context resources.
     */
    private void formatStatusContent(boolean isSuccess, TextView textView) {
        if (isSuccess) {
            textView.setText("兑换成功");
            textView.setTextColor(context.getResources().getColor(R.color.exchange_success));
        } else {
            textView.setText("兑换失败");
            textView.setTextColor(context.getResources().getColor(R.color.exchange_failure));
        }
    }

    /**
     * Caches the row's child views so that findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        ImageView mIcon;
        ImageView mImagGo;
        TextView mName;
        TextView mDate;
        TextView mPoint;
        TextView mStatus;

        public ViewHolder(View v) {
            mIcon = (ImageView) v.findViewById(R.id.gift_image);
            mImagGo = (ImageView) v.findViewById(R.id.mImagGo);
            mName = (TextView) v.findViewById(R.id.gift_name);
            mDate = (TextView) v.findViewById(R.id.gift_exchange_date);
            mPoint = (TextView) v.findViewById(R.id.gift_point);
            mStatus = (TextView) v.findViewById(R.id.gift_exchange_statuses);
        }
    }
}

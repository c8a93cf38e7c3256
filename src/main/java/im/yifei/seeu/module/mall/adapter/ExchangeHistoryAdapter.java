/*
 * Lists past gift exchanges: each row shows the gift image and name, the points spent, how long
 * ago the exchange happened and whether it succeeded. The list belongs to the caller, and row ids
 * are positions. setExchangeStatus is the one place that maps the success flag to a status label
 * and color, and getView calls it on every bind so a recycled row never keeps the previous
 * record's status.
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
import im.yifei.seeu.module.mall.bean.ExchangeRecord;
import util.DateUtils2;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.List;

public class ExchangeHistoryAdapter extends BaseAdapter {

    Context context;
    List<ExchangeRecord> items;

    /**
     * Sets both the text and the color each time, so a view reused from a failed row switches
     * fully to the success look, and the reverse.
     */
    private void setExchangeStatus(boolean isExchangeSuccess, TextView textView) {
        // 设置当前兑换情况
        if (isExchangeSuccess) {
            textView.setText("兑换成功");
            textView.setTextColor(context.getResources().getColor(R.color.exchange_success));
        } else {
            textView.setText("兑换失败");
            textView.setTextColor(context.getResources().getColor(R.color.exchange_failure));
        }
    }


    public ExchangeHistoryAdapter(Context context, List<ExchangeRecord> items) {
        this.context = context;
        this.items = items;
    }

    public ExchangeRecord getHistoryAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getHistoryAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's views so that rebinding a recycled row needs no findViewById calls.
     */
    private class ExchangeHistoryHolder {
        ImageView giftImage;
        TextView giftName;
        TextView exchangeDateText;
        TextView pointText;
        ImageView goImage;
        TextView statusText;

        public ExchangeHistoryHolder(View view) {
            giftImage = (ImageView) view.findViewById(R.id.gift_image);
            goImage = (ImageView) view.findViewById(R.id.mImagGo);
            giftName = (TextView) view.findViewById(R.id.gift_name);
            exchangeDateText = (TextView) view.findViewById(R.id.gift_exchange_date);
            pointText = (TextView) view.findViewById(R.id.gift_point);
            statusText = (TextView) view.findViewById(R.id.gift_exchange_statuses);

        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ExchangeHistoryHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_exchange_history, parent, false);
            holder = new ExchangeHistoryHolder(view);
            view.setTag(holder);
        } else {
            holder = (ExchangeHistoryHolder) view.getTag();
        }

        ExchangeRecord item = getHistoryAt(position);

        // The gift name is placed inside a fixed template, so a gift named "X" reads "成功兑换（X）一台";
        // this text is the same whether the record succeeded or failed, and only the status label
        // differs.
        holder.giftName.setText(String.format("成功兑换（%s）一台", item.getGiftName()));
        holder.pointText.setText("消耗积分：" + item.getPoints());
        // The exchange Date becomes its epoch-millisecond value as a decimal string for
        // DateUtils2.formatTimeAgo.
        holder.exchangeDateText.setText(DateUtils2.formatTimeAgo("" + item.getTime().getTime()));
        setExchangeStatus(item.isSuccess(), holder.statusText);
        ImageLoaderHelper.displayImageWithSampling(context, holder.giftImage, 16, item.getImageUrl());

        return view;
    }
}

/*
 * Lists UCoinPurchase records, each row showing the record's own describe() text and how long ago
 * it was created. The items and the context come from InflaterListAdapter, and each row is
 * inflated once and then reused through the holder stored in its tag.
 */
package im.yifei.seeu.module.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.InflaterListAdapter;
import im.yifei.seeu.module.mall.bean.UCoinPurchase;
import util.DateUtils2;

public class CommonHistoryAdapter extends InflaterListAdapter<UCoinPurchase> {
    public CommonHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CommonHistoryHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_common_history, parent, false);
            holder = new CommonHistoryHolder(view);
            view.setTag(holder);
        } else {
            holder = (CommonHistoryHolder) view.getTag();
        }
        UCoinPurchase item = getItem(position);
        holder.contentText.setText(item.describe());
        // The creation Date is turned into epoch milliseconds and passed as a decimal string, the
        // form DateUtils2.formatTimeAgo is given here.
        holder.dateText.setText(DateUtils2.formatTimeAgo("" + item.createdTime.getTime()));

        return view;
    }


    /**
     * Looks up the icon, content and date views once per inflated row, so rebinding a recycled row
     * costs no view lookups.
     */
    private class CommonHistoryHolder {
        ImageView icon;
        TextView contentText;
        TextView dateText;

        public CommonHistoryHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.history_icon);
            contentText = (TextView) view.findViewById(R.id.history_content);
            dateText = (TextView) view.findViewById(R.id.history_date);
        }
    }
}

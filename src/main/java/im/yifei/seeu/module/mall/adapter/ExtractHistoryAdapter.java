/*
 * Lists cash-out records, each row showing the record's describe() text, how long ago it happened
 * and a status label. The items and the context come from InflaterListAdapter, and each inflated
 * row keeps its holder in the view tag for reuse.
 */
package im.yifei.seeu.module.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.InflaterListAdapter;
import im.yifei.seeu.module.mall.bean.CashOutRecord;
import util.DateUtils2;

public class ExtractHistoryAdapter extends InflaterListAdapter<CashOutRecord> {
    public ExtractHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ExtractHistoryHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_extract_history, parent, false);
            holder = new ExtractHistoryHolder(view);
            view.setTag(holder);
        } else {
            holder = (ExtractHistoryHolder) view.getTag();
        }
        CashOutRecord item = getItem(position);

        holder.descText.setText(item.describe());
        holder.dateText.setText(DateUtils2.formatTimeAgo("" + item.time.getTime()));

        // Uses GONE rather than INVISIBLE, so the row of a successful record takes no space for
        // the label. The label shows only when success is false, and it is set on every bind so
        // recycled rows don't carry it over.
        holder.statusText.setVisibility(item.success ? View.GONE : View.VISIBLE);

        return view;
    }


    private class ExtractHistoryHolder {
        TextView descText;
        TextView dateText;
        TextView statusText;

        public ExtractHistoryHolder(View convertView) {
            descText = (TextView) convertView.findViewById(R.id.extractDesc);
            dateText = (TextView) convertView.findViewById(R.id.extractDate);
            statusText = (TextView) convertView.findViewById(R.id.extractStatus);
        }
    }
}

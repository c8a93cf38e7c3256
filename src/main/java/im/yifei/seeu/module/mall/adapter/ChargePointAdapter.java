/*
 * Binds a list of ChargeOption values to single-text cells, one per option, each showing the
 * option's point value. The caller owns the list passed in and reads it back through
 * getChargePointAt, getItem and getCount; row ids are simply positions. Each bind sets the text,
 * text color and background from the option's points, available and selected fields, and reuses a
 * recycled view's holder when one is passed in.
 */
package im.yifei.seeu.module.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.module.mall.bean.ChargeOption;

import java.util.List;

public class ChargePointAdapter extends BaseAdapter {

    View selectedView = null;
    Context context;
    List<ChargeOption> items;

    public ChargePointAdapter(Context context, List<ChargeOption> items) {
        this.context = context;
        this.items = items;
    }

    public ChargeOption getChargePointAt(int position) {
        return items.get(position);
    }


    /**
     * Caches the value TextView so a recycled cell needs no further findViewById call.
     */
    private class ChargePointHolder {
        TextView valueText;

        private ChargePointHolder(View view) {
            valueText = (TextView) view.findViewById(R.id.integrationTV);
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getChargePointAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ChargePointHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_setcharing_item, parent, false);
            holder = new ChargePointHolder(view);
            view.setTag(holder);
        } else {
            holder = (ChargePointHolder) view.getTag();
        }

        ChargeOption option = getChargePointAt(position);

        // Zero points shows the "免费" label instead of a number; 50 points shows "50".
        holder.valueText.setText(option.points == 0 ? "免费" : "" + option.points);
        if (!option.available) {
            holder.valueText.setTextColor(context.getResources().getColor(R.color.black_half));
        } else {
            holder.valueText.setTextColor(context.getResources().getColor(R.color.two_black));
        }
        // Runs after the availability color, so a selected option always ends with white text on
        // the red frame, whatever its availability; an unselected one keeps its availability color
        // on a white frame.
        if (option.selected) {
            holder.valueText.setBackgroundResource(R.drawable.frame_red_bj);
            holder.valueText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.valueText.setBackgroundResource(R.drawable.frame_white_bj);
        }

        return view;
    }
}

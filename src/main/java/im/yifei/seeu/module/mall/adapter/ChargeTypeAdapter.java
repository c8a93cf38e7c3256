/*
 * Shows U-coin recharge packages, each row with the coin amount, the yuan price and a select
 * switch, and lets the user pick one by tapping its row. The popular flag of each ChargeType
 * doubles as the selection mark: binding copies it into the switch, and a tap moves it from the
 * previous pick to the tapped item and redraws the list. getSelectedType returns the last tapped
 * item, or null before any tap.
 */
package im.yifei.seeu.module.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.InflaterListAdapter;
import im.yifei.seeu.module.mall.bean.ChargeType;

public class ChargeTypeAdapter extends InflaterListAdapter<ChargeType> {

    /**
     * The last tapped package; it stays null until a row is clicked, even if an item arrives with
     * popular already true.
     */
    ChargeType selectedType = null;

    public ChargeTypeAdapter(Context context) {
        super(context);
    }

    class ChargeTypeHolder {
        public TextView amountText;
        public TextView rmbText;
        public View selectSwitch;
        public View container;

        public ChargeTypeHolder(View view) {
            amountText = (TextView) view.findViewById(R.id.ub);
            rmbText = (TextView) view.findViewById(R.id.rmb);
            selectSwitch = view.findViewById(R.id.select_switch);
            container = view.findViewById(R.id.container);
        }
    }

    public ChargeType getSelectedType() {
        return selectedType;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ChargeTypeHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_charge_type, parent, false);
            holder = new ChargeTypeHolder(view);
            view.setTag(holder);
        } else {
            holder = (ChargeTypeHolder) view.getTag();
        }
        final ChargeType type = getItem(position);

        holder.amountText.setText(type.amount + " U币");
        holder.rmbText.setText("￥ " + type.price);
        holder.selectSwitch.setSelected(type.popular);

        // A new listener is attached on every bind, so a recycled container always acts on its
        // current position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the flag on the previous pick before marking the new one;
                // notifyDataSetChanged then rebinds every visible row so the switches follow.
                if (selectedType != null) {
                    selectedType.popular = false;
                }
                selectedType = getItem(position);
                selectedType.popular = true;
                notifyDataSetChanged();
            }
        });

        // The first and last rows get a different background selector from the middle rows; with a
        // single item, position 0 is both.
        if (position == 0 || position == getCount() - 1) {
            holder.container.setBackgroundResource(R.drawable.new_list_item_selector);
        } else {
            holder.container.setBackgroundResource(R.drawable.list_item_selector);
        }

        return view;
    }

}

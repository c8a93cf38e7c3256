/*
 * Shows the user's saved delivery addresses and lets one be chosen. The selected flag on each
 * OrderInfo is the source of truth. Binding a selected row records it in selectedAddress and posts
 * a RankingTypeEvent on the default EventBus naming the row's position. Tapping an unselected
 * row's icon clears the previous pick, marks the new one and redraws. Because the event is posted
 * during binding, it fires again whenever a selected row is rebound, for example on scrolling or
 * after notifyDataSetChanged.
 */
package im.yifei.seeu.module.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import im.yifei.seeu.R;
import im.yifei.seeu.module.mall.activity.ReceivingAddressActivity;
import im.yifei.seeu.module.mall.bean.OrderInfo;
import im.yifei.seeu.module.ranking.activity.RankingTypeEvent;

import java.util.List;

public class ReceivingAddressAdapter extends BaseAdapter {

    Context context;
    List<OrderInfo> items;

    ReceivingAddressActivity addressActivity = new ReceivingAddressActivity();

    /**
     * The most recently bound row whose selected flag was true; null until such a row is bound.
     */
    OrderInfo selectedAddress;

    public ReceivingAddressAdapter(Context context, List<OrderInfo> items) {
        this.context = context;
        this.items = items;
    }

    public OrderInfo getAddressAt(int position) {
        return items.get(position);
    }

    private class ReceivingAddressHolder {
        ImageView selectedIcon;
        TextView numText;
        TextView nameText;
        TextView phoneText;
        TextView addressText;

        public ReceivingAddressHolder(View view) {
            selectedIcon = (ImageView) view.findViewById(R.id.mImagHasChoose);
            numText = (TextView) view.findViewById(R.id.numTV);
            nameText = (TextView) view.findViewById(R.id.nameTV);
            phoneText = (TextView) view.findViewById(R.id.phoneTV);
            addressText = (TextView) view.findViewById(R.id.addressTV);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAddressAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ReceivingAddressHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_receiving_address_item, parent, false);
            holder = new ReceivingAddressHolder(view);
            view.setTag(holder);
        } else {
            holder = (ReceivingAddressHolder) view.getTag();
        }

        final OrderInfo order = getAddressAt(position);

        // Labels are numbered from 1, so position 0 shows "收货地址1".
        holder.numText.setText("收货地址" + (position + 1));
        holder.nameText.setText(order.getReceiver());
        holder.phoneText.setText(order.getPhone());

        // A null pca, or the literal text "null", means only the street address is shown.
        // Otherwise pca is prefixed with no separator, so pca "A" and address "B" show "AB".
        if (order.getPca() == null || order.getPca().equals("null")) {
            holder.addressText.setText(order.getAddress());
        } else {
            holder.addressText.setText(order.getPca() + order.getAddress());
        }

        if (order.selected) {
            holder.selectedIcon.setSelected(true);
            // The event text carries the zero-based position, so the third row posts "地址2".
            EventBus.getDefault().post(new RankingTypeEvent("地址" + position));
            selectedAddress = order;
        } else {
            holder.selectedIcon.setSelected(false);
        }

        holder.selectedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an address that is already selected does nothing. After a new pick, the
                // redraw rebinds the chosen row, which updates selectedAddress and posts its event
                // once more.
                if (!order.selected) {
                    // 上一次选中的不再是选中的
                    if (selectedAddress != null) {
                        selectedAddress.selected = false;
                    }
                    // 通知切换地址选中
                    EventBus.getDefault().post(new RankingTypeEvent("地址" + position));
                    // 选中某个地址
                    order.selected = true;
                    view.setSelected(true);
                    notifyDataSetChanged();
                }
            }
        });

        return view;
    }
}

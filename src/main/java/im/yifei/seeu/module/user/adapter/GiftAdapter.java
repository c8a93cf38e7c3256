/*
 * Shows a grid of gifts, each with an image resource, its price and a tick when selected.
 * Selection lives in a fixed array of nine flags toggled by index. A position's item id carries
 * its price, negated while selected, the same value getPrice returns.
 */
package im.yifei.seeu.module.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;

public class GiftAdapter extends BaseAdapter {

    private int[] gifts;
    private int[] prices;
    private Context context;

    // 是否被选中
    private boolean[] selected = new boolean[9];

    public GiftAdapter(Context context, int[] gifts, int[] prices) {
        super();
        this.context = context;
        this.gifts = gifts;
        this.prices = prices;
    }

    // 选中时返回负的价钱
    public int getPrice(int i) {
        // Example: an unselected gift priced 30 gives 30; after toggleSelected it gives -30.
        return selected[i] ? -prices[i] : prices[i];
    }

    public void toggleSelected(int i) {

        // Toggling twice restores the original state; the redraw refreshes the tick icons.
        selected[i] = !selected[i];
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // prices must be at least as long as gifts, and selected allows at most nine gifts.
        return gifts.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns null; use getItemId or getPrice for a position's value.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return selected[position] ? -prices[position] : prices[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftHolder holder;
        if (convertView == null) {
            holder = new GiftHolder();
            convertView = View.inflate(context, R.layout.gift_item, null);
            holder.giftImage = (ImageView) convertView.findViewById(R.id.gift);
            holder.priceText = (TextView) convertView.findViewById(R.id.price);
            holder.chooseIcon = (ImageView) convertView.findViewById(R.id.gift_choose);
            convertView.setTag(holder);
        } else {
            holder = (GiftHolder) convertView.getTag();
        }
        holder.giftImage.setImageResource(gifts[position]);
        holder.priceText.setText((prices[position] + "U币"));
        if (selected[position]) {
            holder.chooseIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chooseIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    class GiftHolder {
        ImageView giftImage;
        TextView priceText;
        ImageView chooseIcon;
    }
}

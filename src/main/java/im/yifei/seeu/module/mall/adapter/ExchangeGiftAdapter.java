/*
 * Renders gifts that can be exchanged for points, each row with an image, a name, a point cost and
 * an exchange button. Button taps go to a single OnExchangeClickListener, which the caller
 * registers with setListener; the adapter does no exchanging itself. The gift list is held as
 * given, so changes the caller makes to it appear after notifyDataSetChanged.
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
import im.yifei.seeu.module.mall.bean.ExchangeGift;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.List;

public class ExchangeGiftAdapter extends BaseAdapter {
    Context context;
    List<ExchangeGift> gifts;

    private OnExchangeClickListener listener;

    /**
     * Callback that receives the gift whose exchange button was tapped.
     */
    public interface OnExchangeClickListener {
        public void onClick(ExchangeGift gift);
    }

    private class ExchangeGiftHolder {
        ImageView image;
        TextView pointText;
        TextView nameText;
        TextView exchangeButton;

        public ExchangeGiftHolder(View view) {
            image = (ImageView) view.findViewById(R.id.item_image);
            pointText = (TextView) view.findViewById(R.id.item_point);
            nameText = (TextView) view.findViewById(R.id.item_name);
            exchangeButton = (TextView) view.findViewById(R.id.btn_exchange);
        }
    }

    public ExchangeGiftAdapter(Context context, List<ExchangeGift> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    public ExchangeGift getGiftAt(int position) {
        return gifts.get(position);
    }

    /**
     * Replaces any earlier listener; passing null makes button taps do nothing.
     */
    public void setListener(OnExchangeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return getGiftAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ExchangeGiftHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_exchange, parent, false);
            holder = new ExchangeGiftHolder(view);
            view.setTag(holder);
        } else {
            holder = (ExchangeGiftHolder) view.getTag();
        }
        // Declared final so the click listener below captures this row's gift; because the
        // listener is set again on each bind, a recycled row never reports the gift it showed
        // before.
        final ExchangeGift gift = getGiftAt(position);

        holder.nameText.setText(gift.name);
        holder.pointText.setText("" + gift.points);
        holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(gift);
                }
            }
        });

        // The image is loaded through the shared helper from the gift's URL on every bind, so a
        // recycled ImageView is pointed at the new gift.
        ImageLoaderHelper.displayImageSimple(context, holder.image, 14, gift.imageUrl);

        return view;
    }
}

/*
 * Binds a list of exchangeable gifts to list rows, showing each gift's name, points and image.
 * Taps on a row's exchange button go to an optional listener. Rows are recycled through a
 * ViewHolder stored in the view tag. The list is held by reference, so changes to it show only
 * after the owner refreshes the adapter. The listener can be set or replaced at any time, because
 * each click reads the field at the moment it fires.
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
import im.yifei.seeu.tool.ModifiedPictures;

import java.util.List;

public class ExchangeItemAdapter extends BaseAdapter {
    Context context;
    List<ExchangeGift> exchangeGiftList;
    /**
     * Null until setExchangeListener is called; clicks are ignored while it is null.
     */
    private ExchangeListener exchangeListener;

    public ExchangeItemAdapter(Context context, List<ExchangeGift> exchangeGiftList) {
        this.context = context;
        this.exchangeGiftList = exchangeGiftList;
    }

    @Override
    public int getCount() {
        return exchangeGiftList.size();
    }

    @Override
    public ExchangeGift getItem(int position) {
        return exchangeGiftList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its view lookups cached; a recycled row reuses the holder
        // saved in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_exchange, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExchangeGift gift = getItem(position);
        holder.mName.setText(gift.name);
        holder.mPoint.setText(gift.points + "");
        // A new listener is attached on each bind, replacing the one from the row's previous item,
        // so a recycled row always reports the gift it currently shows.
        holder.mExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exchangeListener != null){
                    exchangeListener.onClick(gift);
                }
            }
        });
        ModifiedPictures.urlImage(context, holder.mImage, 14, gift.imageUrl);
        return convertView;
    }

    /**
     * Can be called before or after rows are bound, since click handlers read this field only when
     * a click happens.
     */
    public void setExchangeListener(ExchangeListener exchangeListener) {
        this.exchangeListener = exchangeListener;
    }

    private class ViewHolder {
        ImageView mImage;
        TextView mPoint;
        TextView mName;
        TextView mExchange;

        public ViewHolder(View v) {
            mImage = (ImageView) v.findViewById(R.id.item_image);
            mPoint = (TextView) v.findViewById(R.id.item_point);
            mName = (TextView) v.findViewById(R.id.item_name);
            mExchange = (TextView) v.findViewById(R.id.btn_exchange);
        }
    }

    /**
     * Callback that receives the gift whose exchange button was tapped.
     */
    public interface ExchangeListener{
        void onClick(ExchangeGift gift);
    }
}

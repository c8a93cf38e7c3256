/*
 * Shows video charge options in a grid, each as a price label styled by whether it can be chosen
 * and whether it is selected. getView styles rows from each VideoCharge's canSelect and isSelect
 * flags. When the user picks a cell, getViewIndex restyles the visible cells directly, turning the
 * previous pick white and the new one red. setGridView must be called with the grid before
 * getViewIndex, and lastView carries the highlighted cell between calls.
 */
package im.yifei.seeu.module.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.module.mall.bean.VideoCharge;

import java.util.List;

public class SetCharingAdapter extends BaseAdapter {
    /**
     * The grid whose visible children getViewIndex restyles; it is null until setGridView is
     * called.
     */
    private AdapterView<?> gridView;
    /**
     * The cell highlighted by the last getViewIndex call, or null before the first call.
     */
    View lastView = null;
    Context context;
    List<VideoCharge> chargeList;

    public SetCharingAdapter(Context context, List<VideoCharge> chargeList) {
        this.context = context;
        this.chargeList = chargeList;
    }

    public void setGridView(AdapterView<?> parent) {
        this.gridView = parent;
    }

    /**
     * Maps the adapter position to a visible child by subtracting the first visible position. For
     * example, position 7 with position 5 first visible gives child 2. The position must be on
     * screen for a child to be found.
     */
    public void getViewIndex(int indext) {
        int visiblePosition = gridView.getFirstVisiblePosition();
        View view = gridView.getChildAt(indext - visiblePosition);
        // Restores the old cell to the white frame and half-black text before the new one is
        // highlighted.
        if (lastView != null){
            TextView lastCharingTV = (TextView) lastView.findViewById(R.id.integrationTV);
            lastCharingTV.setBackgroundResource(R.drawable.frame_white_bj);
            lastCharingTV.setTextColor(context.getResources().getColor(R.color.black_half));
        }
        // Only the view is remembered, not the item's isSelect flag, so a later rebind by getView
        // styles rows from the data rather than from this highlight.
        lastView = view;
        TextView charingTV = (TextView) view.findViewById(R.id.integrationTV);
        charingTV.setBackgroundResource(R.drawable.frame_red_bj);
        charingTV.setTextColor(context.getResources().getColor(R.color.white));
    }


    @Override
    public int getCount() {
        return chargeList.size();
    }

    @Override
    public VideoCharge getItem(int position) {
        return chargeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_setcharing_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoCharge videoCharge = getItem(position);

        // A price of 0 is shown as 免费 instead of the number.
        holder.integrationTV.setText(videoCharge.price == 0 ? "免费" : (videoCharge.price + ""));

        if (videoCharge.canSelect) {
            holder.integrationTV.setTextColor(context.getResources().getColor(R.color.black_half));
        } else {
            holder.integrationTV.setTextColor(context.getResources().getColor(R.color.two_black));
        }

        // This runs after the canSelect coloring, so a selected item's white text overrides it.
        // Unselected items only get the white frame and keep their canSelect color.
        if (videoCharge.isSelect) {
            holder.integrationTV.setBackgroundResource(R.drawable.frame_red_bj);
            holder.integrationTV.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.integrationTV.setBackgroundResource(R.drawable.frame_white_bj);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView integrationTV;

        private ViewHolder(View v) {
            integrationTV = (TextView) v.findViewById(R.id.integrationTV);
        }
    }
}

/*
 * Supplies filter choices, each row showing one filter icon and its label. The icon ids and labels
 * sit in two parallel lists that start empty, so getCount is zero until loadFilters fills them
 * from the male or the female arrays according to the signed-in user's gender. loadFilters must
 * run before the adapter is shown; calling it again replaces the lists.
 */
package im.yifei.seeu.module.videocall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.util.Analytics;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter {

    /**
     * The icon and label arrays of each set are read with the same index, so each pair must keep
     * the same length and order.
     */
    int[] maleIcons =
            {
                    R.drawable.filter1,
                    R.drawable.filter2,
                    R.drawable.filter3,
                    R.drawable.filter4,
                    R.drawable.filter5,
                    R.drawable.filter6
            };
    List<Integer> iconIds = new ArrayList<>();

    List<String> lables = new ArrayList<>();
    int[] femaleIcons =
            {
                    R.drawable.filter1,
                    R.drawable.filter2,
                    R.drawable.filter33,
                    R.drawable.filter44,
                    R.drawable.filter5,
                    R.drawable.filter6
            };
    Context context;

    String[] maleLabels = {"无", "毛玻璃", "明明", "东东", "中二猫", "二货狗"};
    String[] femaleLabels = {"无", "毛玻璃", "美美", "红红", "中二猫", "二货狗"};

    public FilterAdapter(Context context) {
        this.context = context;
    }

    public void loadFilters() {
        // No signed-in user, an unset gender, or "male" all choose the male set; any other gender
        // value picks the female set.
        if (User.getCurrentUser() == null || User.getCurrentUser().getGender() == null
                || User.getCurrentUser().getGender().equals("male")) {
            // Clearing both lists first makes repeated calls replace the filters instead of
            // appending duplicates.
            iconIds.clear();
            lables.clear();
            for (int i = 0; i < maleIcons.length; ++i) {
                iconIds.add(maleIcons[i]);
                lables.add(maleLabels[i]);
            }
        } else {
            iconIds.clear();
            lables.clear();
            for (int i = 0; i < femaleIcons.length; ++i) {
                iconIds.add(femaleIcons[i]);
                lables.add(femaleLabels[i]);
            }
        }
        // Sends the gender and the loaded lists to Analytics. The null check stops the report from
        // throwing when nobody is signed in, and appending "" turns a null gender into the text
        // "null".
        Analytics.trackError("User.getCurrentUser().getGender()",
                (User.getCurrentUser() == null ? null : User.getCurrentUser().getGender()) + "");
        Analytics.trackError("imag+str图片和文字", iconIds + "" + lables + "");
    }

    @Override
    public int getCount() {
        return iconIds.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the icon id or the label.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with a null parent means the root layout parameters from the layout file
            // are not applied.
            convertView = inflater.inflate(R.layout.list_filter_item, null);
            holder = new FilterViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (FilterViewHolder) convertView.getTag();
        // The position indexes both parallel lists, so it must be below getCount.
        holder.iconView.setImageResource(iconIds.get(position).intValue());
        holder.labelView.setText(lables.get(position));
        return convertView;
    }

    private class FilterViewHolder {
        ImageView iconView;
        TextView labelView;

        public FilterViewHolder(View root) {
            iconView = (ImageView) root.findViewById(R.id.ivFilter);
            labelView = (TextView) root.findViewById(R.id.tvFilterName);
        }
    }
}

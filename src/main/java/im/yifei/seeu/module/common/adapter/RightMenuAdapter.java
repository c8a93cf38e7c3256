/*
 * Binds each RightMenu model to a row inflated from adapter_right_menu_item, reusing recycled rows
 * through a holder kept in the view tag. A model tagged -1 shows only the line view. Any other tag
 * shows the name with the model's icon on the left and the fixed iv_fragment_back drawable on the
 * right.
 */
package im.yifei.seeu.module.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.ArrayListAdapter;
import im.yifei.seeu.bean.RightMenu;

import java.util.ArrayList;

public class RightMenuAdapter extends ArrayListAdapter<RightMenu> {
    public RightMenuAdapter(Activity activity, ArrayList<RightMenu> models) {
        super(activity, models);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder menuViewHolder = null;
        RightMenu model = getItem(position);
        if (convertView == null) {
            menuViewHolder = new MenuViewHolder();
            // The row is inflated with a null root, so layout_ attributes on the row's root
            // element are not applied from the list.
            convertView = getActivity().getLayoutInflater().inflate(R.layout.adapter_right_menu_item, null);
            menuViewHolder.contentText = (TextView) convertView.findViewById(R.id.content_tv);
            menuViewHolder.lineView = convertView.findViewById(R.id.line_view);
            convertView.setTag(menuViewHolder);
        } else {
            menuViewHolder = (MenuViewHolder) convertView.getTag();
        }

        // 类型为 -1 的条目只显示分隔线
        if (model.getTag() == -1) {
            // Both branches set both visibilities because rows are recycled. A row last used as a
            // separator would otherwise keep its text hidden.
            menuViewHolder.lineView.setVisibility(View.VISIBLE);
            menuViewHolder.contentText.setVisibility(View.GONE);
        } else {
            menuViewHolder.lineView.setVisibility(View.GONE);
            menuViewHolder.contentText.setVisibility(View.VISIBLE);
        }

        // Text and drawables are written even for separator rows, so a recycled row never shows a
        // previous model's name or icon.
        menuViewHolder.contentText.setText(model.getName());
        menuViewHolder.contentText.setCompoundDrawablesWithIntrinsicBounds(model.getIcon(), 0, R.drawable.iv_fragment_back, 0);
        return convertView;
    }

    private static class MenuViewHolder {
        private TextView contentText;
        private View lineView;
    }
}

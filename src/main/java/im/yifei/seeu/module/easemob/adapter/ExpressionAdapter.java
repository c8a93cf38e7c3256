/*
 * Fills expression rows: each item is the name of a drawable resource, looked up by name at
 * runtime and shown beside the text at the same position in the separate expressions list.
 */
package im.yifei.seeu.module.easemob.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.log.LogUtil;

import java.util.List;

public class ExpressionAdapter extends ArrayAdapter<String> {

    List<String> expressions;

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects, List<String> expressions) {
        super(context, textViewResourceId, objects);
        this.expressions = expressions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.prepare_row_expression, null);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression); // 每一个表情的图片
        TextView textView = (TextView) convertView.findViewById(R.id.tv_expression);

        String filename = getItem(position);
        // getIdentifier resolves the name against this package's drawables and returns 0 when none
        // matches.
        imageView.setImageResource(getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName()));
        // expressions is indexed in parallel with the items, so it needs at least as many entries.
        textView.setText(expressions.get(position));
        LogUtil.debug("lvExpress.get(position)", "" + expressions.get(position));

        return convertView;
    }

}

// Stand-in for PhotoPicker's PopupDirectoryListAdapter (obfuscated a.c): album rows with cover, name and count.
package me.iwf.photopicker.a;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.iwf.photopicker.b.b_2;

public class c extends BaseAdapter {
    private final Context context;
    private final List<b_2> directories;

    public c(Context context, List<b_2> directories) {
        this.context = context;
        this.directories = directories;
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public b_2 getItem(int position) {
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setPadding(size / 4, 0, 0, 0);
            row.addView(name);
        }
        b_2 directory = getItem(position);
        if (directory.getCoverPath() != null) {
            ImageLoader.getInstance().displayImage("file://" + directory.getCoverPath(), (ImageView) row.getChildAt(0));
        }
        ((TextView) row.getChildAt(1)).setText(directory.b() + " (" + directory.c().size() + ")");
        return row;
    }
}

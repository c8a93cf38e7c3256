/*
 * Adapter that shows a TalkHistory list as thumbnails in a HorizontalListView and highlights
 * exactly one of them with a border and its time. A boolean array parallel to the list records the
 * highlighted item, and getView draws each row from it. openSwitch moves the highlight directly on
 * the on-screen views, so setListView must be called before openSwitch.
 */
package im.yifei.seeu.module.videocall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import im.yifei.seeu.R;
import im.yifei.seeu.module.videocall.model.TalkHistory;
import im.yifei.seeu.utils.DateUtils;
import im.yifei.seeu.utils.Utils;
import im.yifei.seeu.widget.HorizontalListView;

import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    List<TalkHistory> historyList;
    private boolean status[];
    private HorizontalListView listView;

    public HorizontalListViewAdapter(Context con, List<TalkHistory> historyList) {
        context = con;
        mInflater = LayoutInflater.from(con);
        this.historyList = historyList;
        // One flag per item, sized from the list at construction; the first item starts
        // highlighted, and nothing is flagged for an empty list.
        status = new boolean[historyList.size()];
        if (status.length > 0)
            status[0] = true;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the TalkHistory at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.horizontallistview_item, null);
            vh = new ViewHolder();
            vh.im = (ImageView) convertView.findViewById(R.id.iv_pic);
            vh.border = (ImageView) convertView.findViewById(R.id.border);
            vh.videoTimeTV = (TextView) convertView.findViewById(R.id.videoTimeTV);
            vh.rl = (FrameLayout) convertView.findViewById(R.id.rl);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        ViewGroup.LayoutParams params = vh.rl.getLayoutParams();
        // Gives the frame the screen's aspect ratio at the layout's height: on a 1080x1920 screen
        // with a height of 200, the width is 1080 * 200 / 1920 = 112.5, truncated to 112.
        params.width = (int) (Utils.getScreenWidth() * ((params.height * 1.0 / Utils.getScreenHeight())));
        vh.rl.setLayoutParams(params);
        TalkHistory history = historyList.get(position);
        // Prefixes the stored path with a file scheme so ImageLoader reads the thumbnail from
        // local storage.
        ImageLoader.getInstance().displayImage("file:///" + history.imgPath, vh.im);
        if (status[position]) {
            vh.videoTimeTV.setText(DateUtils.toString(history.mDate));
            vh.videoTimeTV.setVisibility(View.VISIBLE);
            vh.border.setVisibility(View.VISIBLE);
            // Remembers the highlighted row's view so openSwitch can hide its border later.
            lastView = convertView;
        } else {
            vh.border.setVisibility(View.INVISIBLE);
            vh.videoTimeTV.setVisibility(View.INVISIBLE);

        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView title;
        private FrameLayout rl;
        private TextView videoTimeTV;
        private TextView time;
        private ImageView im, border;
    }

    /**
     * The highlighted row's view and its index; openSwitch clears both before moving the
     * highlight.
     */
    private View lastView = null;
    private int lastIndex = 0;

    public void setListView(HorizontalListView listView) {
        this.listView = listView;
    }

    public void openSwitch(int index, String date) {
        int visiblePosition = listView.getFirstVisiblePosition();
        // getChildAt counts from the first visible row, so index must be on screen for v to be
        // non-null.
        View v = listView.getChildAt(index - visiblePosition);
        if (lastView != null) {
            ImageView border = (ImageView) lastView.findViewById(R.id.border);
            TextView videoTimeTV = (TextView) lastView.findViewById(R.id.videoTimeTV);
            border.setVisibility(View.INVISIBLE);
            videoTimeTV.setVisibility(View.INVISIBLE);
        }
        // Clears the old flag so that a recycled view of that row is drawn without the border.
        status[lastIndex] = false;
        lastView = v;
        lastIndex = index;
        status[index] = true;
        ImageView border = (ImageView) v.findViewById(R.id.border);
        TextView videoTimeTV = (TextView) v.findViewById(R.id.videoTimeTV);
        if (status[index]) {
            border.setVisibility(View.VISIBLE);
            // Shows the date text passed in by the caller instead of formatting history.mDate as
            // getView does.
            videoTimeTV.setText(date);
            videoTimeTV.setVisibility(View.VISIBLE);
        }
    }

}

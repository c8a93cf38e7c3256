/*
 * Backs a horizontal strip of past call snapshots. Each cell shows a TalkHistory image sized to a
 * fixed aspect ratio, and one cell at a time is marked with a border and its date. The selection
 * flags sit in a boolean array sized once from the history list at construction, with the first
 * item selected. selectItem moves the mark directly on the visible child views without rebinding,
 * using the view that getView last bound for the selected position, so setListView must be called
 * before selectItem.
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
import util.AppConfig;
import util.DateUtils2;
import im.yifei.seeu.module.videocall.model.TalkHistory;
import im.yifei.seeu.widget.HorizontalListView;

import java.util.List;

/**
 * 显示历史视频的HorizontalListView适配器
 */
public class HistoryAdapter extends BaseAdapter {

    private HorizontalListView listView;
    private LayoutInflater inflater;
    private Context context;

    List<TalkHistory> history;
    /**
     * This array is sized from the list at construction, so the list must not grow afterwards or
     * getView would index past its end.
     */
    private boolean[] selected;

    /**
     * Holds the view that shows the selected item and that item's position. getView updates
     * selectedView whenever it binds the selected position.
     */
    private View selectedView = null;
    private int selectedPosition = 0;

    /**
     * 选择了某个view
     */
    public void selectItem(int position, String imgPath) {
        // getChildAt takes an index among the visible children, so the position is made relative
        // to the first visible item. The target position must therefore be on screen.
        int first = listView.getFirstVisiblePosition();    //得到第一个可见item的position
        //position是需要进行更新的view的位置，即第几项
        View view = listView.getChildAt(position - first);//从listView中得到该view
        if (selectedView != null) {
            ImageView border = (ImageView) selectedView.findViewById(R.id.border);
            TextView timeTV = (TextView) selectedView.findViewById(R.id.videoTimeTV);
            border.setVisibility(View.INVISIBLE);
            timeTV.setVisibility(View.INVISIBLE);
        }
        // Clearing the old flag before setting the new one keeps a single true entry in selected.
        selected[selectedPosition] = false;

        selectedView = view;
        selectedPosition = position;
        selected[selectedPosition] = true;
        ImageView border = (ImageView) selectedView.findViewById(R.id.border);
        TextView timeTV = (TextView) selectedView.findViewById(R.id.videoTimeTV);
        // The text passed as imgPath becomes the label shown on the newly selected cell.
        if (selected[position]) {
            border.setVisibility(View.VISIBLE);
            timeTV.setText(imgPath);
            timeTV.setVisibility(View.VISIBLE);

        }
    }

    public void setListView(HorizontalListView listView) {
        this.listView = listView;
    }

    public HistoryAdapter(Context context, List<TalkHistory> history) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.history = history;
        // The first entry starts selected; an empty history leaves nothing selected.
        selected = new boolean[history.size()];
        if (selected.length > 0)
            selected[0] = true;
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HistoryViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.horizontallistview_item, null);
            holder = new HistoryViewHolder();

            holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.borderView = (ImageView) convertView.findViewById(R.id.border);
            holder.timeView = (TextView) convertView.findViewById(R.id.videoTimeTV);
            holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.rl);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        android.view.ViewGroup.LayoutParams l = holder.frameLayout.getLayoutParams();
        // Width is getShortSide() times height divided by getLongSide(), so the frame keeps that
        // ratio. For example, 1080, 1920 and a height of 160 give 1080 * 160 / 1920 = 90. The
        // height must be a fixed pixel value for this to give a usable width.
        l.width = (int) (AppConfig.getShortSide() * (l.height * 1.0 / AppConfig.getLongSide()));
        holder.frameLayout.setLayoutParams(l);
        TalkHistory video = history.get(position);
        // The path is prefixed to form a file URI, so ImageLoader reads the image from local
        // storage.
        ImageLoader.getInstance().displayImage("file:///" + video.imgPath, holder.picView);

        // A recycled view always goes through one of the two branches, so it never keeps another
        // item's border. Binding the selected position also records the view, which selectItem
        // later clears.
        if (selected[position]) {
            holder.timeView.setText(DateUtils2.formatDay(video.mDate));
            holder.timeView.setVisibility(View.VISIBLE);
            holder.borderView.setVisibility(View.VISIBLE);
            selectedView = convertView;
        } else {
            holder.borderView.setVisibility(View.INVISIBLE);
            holder.timeView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private static class HistoryViewHolder {
        private ImageView picView;
        private ImageView borderView;
        private TextView timeView;
        private FrameLayout frameLayout;
    }
}

/*
 * Base list adapter that keeps items in a List and builds a LayoutInflater from the context for
 * subclasses' getView. Each change calls notifyDataSetChanged so the list redraws, and item ids
 * equal positions.
 */
package im.yifei.seeu.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用LayoutInflater的ListAdapter,
 *
 * @param <T> 泛型类型
 */
public abstract class InflaterListAdapter<T> extends BaseAdapter {

    protected List<T> items = new ArrayList<T>();
    protected Context context;
    protected LayoutInflater inflater;

    public InflaterListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        // Empties the old list object before adopting the new one by reference, so a list passed
        // earlier ends up cleared and later edits to the new one show up here.
        this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }
}

/*
 * Base list adapter that holds the caller's ArrayList by reference and exposes the activity to
 * subclasses, which supply the views. A null list counts as empty, and every item reports id 0.
 */
package im.yifei.seeu.app;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ArrayListAdapter<T> extends BaseAdapter {
    private Activity activity;
    public ArrayList<T> items;

    public ArrayListAdapter(Activity activity, ArrayList<T> items) {
        super();
        this.activity = activity;
        this.items = items;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }
}

// Stand-in for bga-adapter BGAViewHolderHelper (obfuscated j): caches an item's child views and reports child clicks.
package cn.bingoogolapple.androidcommon.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class j {
    private final SparseArray<View> views = new SparseArray<>();
    protected final ViewGroup parent;
    protected final View convertView;
    RecyclerView.ViewHolder holder;
    int position;
    protected d childClickListener;
    protected e childLongClickListener;
    protected c childCheckedChangeListener;

    private final View.OnClickListener childClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (childClickListener != null) {
                childClickListener.a(parent, v, holder != null ? holder.getAdapterPosition() : position);
            }
        }
    };

    public j(ViewGroup parent, View convertView) {
        this.parent = parent;
        this.convertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T c(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public void a(int viewId, int visibility) {
        c(viewId).setVisibility(visibility);
    }

    public void a(int viewId, String text) {
        ((TextView) c(viewId)).setText(text);
    }

    /** Reports clicks on the child to the item-child click listener. */
    public void b(int viewId) {
        c(viewId).setOnClickListener(childClick);
    }

    public void a(d listener) {
        childClickListener = listener;
    }

    /**
     * The long-click and checked-change listeners are only stored: no method in this stub attaches
     * them to a view, whereas BGAViewHolderHelper wires both to child views.
     */
    public void a(e listener) {
        childLongClickListener = listener;
    }

    public void a(c listener) {
        childCheckedChangeListener = listener;
    }
}

/*
 * Generic RecyclerView adapter that holds a list of models and inflates one item layout for
 * ordinary rows and a footer layout for the row whose view type is 10086; a subclass fills each
 * row through fillItem. RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off
 * to createItemViewHolder and bindItem; bindItem looks up the model by position and passes the
 * holder's a() result to fillItem. The listener fields are read when an ordinary holder is
 * created, so their setters must run before rows are built. When a GridLayoutManager is attached,
 * the footer type spans the whole row.
 */
package im.yifei.seeu.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.bingoogolapple.androidcommon.adapter.g;
import cn.bingoogolapple.androidcommon.adapter.i;
import cn.bingoogolapple.androidcommon.adapter.j;

import im.yifei.seeu.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<M> extends RecyclerView.Adapter {
    protected RecyclerView recyclerView;
    protected Context context;
    protected final int layoutResId;
    protected List<M> items;
    protected cn.bingoogolapple.androidcommon.adapter.d itemClickListener;
    protected cn.bingoogolapple.androidcommon.adapter.e itemChildClickListener;
    protected cn.bingoogolapple.androidcommon.adapter.f itemLongClickListener;
    protected cn.bingoogolapple.androidcommon.adapter.c itemChildLongClickListener;
    protected g itemEventListener;
    public BaseRecyclerAdapter(RecyclerView recyclerView, int layoutResId) {
        this.recyclerView = recyclerView;
        context = recyclerView.getContext();
        this.layoutResId = layoutResId;
        this.items = new ArrayList<M>();
    }

    /**
     * Type 10087 inflates item_banner_viewpager and 10086 the footer, both as
     * SpecialItemViewHolder with null listeners and without initItemView; every other type
     * inflates layoutResId, passes the long-click and event listeners to the i constructor and the
     * other three through a().a(...), then calls initItemView once for the new holder.
     */
    public i createItemViewHolder(ViewGroup viewGroup, int viewType) {
        i viewHolder;
        if(viewType==10087){
            viewHolder = new SpecialItemViewHolder(recyclerView, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_banner_viewpager, viewGroup, false), null, null);
        }else if(viewType==10086){
            viewHolder = new SpecialItemViewHolder(recyclerView, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.xlistview_footer, viewGroup, false), null, null);
        }else {
            // attachToRoot is false because RecyclerView attaches the returned view itself, while
            // passing the parent still lets the layout's own layout params apply.
            viewHolder = new i(recyclerView, LayoutInflater.from(context).inflate(layoutResId, viewGroup, false), itemLongClickListener, itemEventListener);
            viewHolder.a().a(itemClickListener);
            viewHolder.a().a(itemChildClickListener);
            viewHolder.a().a(itemChildLongClickListener);
            initItemView(viewHolder.a());
        }
        return viewHolder;
    }

    public M getItem(int position) {
        return items.get(position);
    }

    public void setItemClickListener(cn.bingoogolapple.androidcommon.adapter.d itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(cn.bingoogolapple.androidcommon.adapter.f itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }


    /**
     * Looks up the model for the position and passes it, with the holder's a() result, to
     * fillItem; a position outside items throws IndexOutOfBoundsException from List.get.
     */
    public void bindItem(i holder, int position) {
        j itemHelper = holder.a();
        M model = getItem(position);
        fillItem(itemHelper, position, model);
    }

    /**
     * Hook called once per newly created ordinary holder, not on each bind; the default does
     * nothing.
     */
    protected void initItemView(j itemHelper) {
    }

    /**
     * Runs on every bind, and holders are recycled, so it must set every piece of row state rather
     * than rely on what a previous row left behind.
     */
    protected abstract void fillItem(j itemHelper, int position, M model);

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list reach the adapter
     * only after a notify call.
     */
    public void setItems(List<M> items) {
        if (items != null) {
            this.items = items;
        } else {
            // Null replaces the current list with an empty one instead of storing null.
            this.items = new ArrayList<M>();
        }
        notifyDataSetChanged();
    }

    /**
     * The list is changed before notifyItemRemoved so the count already matches when RecyclerView
     * reacts; an out-of-range position throws before anything is notified.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position always gets type 10086, e.g. with 5 items position 4; with an empty
        // list no position exists, and every other position falls back to the default type 0.
        if(position == getItemCount()-1){
            return 10086;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a span lookup; any other layout manager is left unchanged.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes all spans, e.g. 3 of 3 in a three-column grid, so it sits
                    // on a row of its own; every other row takes one span.
                    if (getItemViewType(position) == 10086) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder built by createItemViewHolder is an i or a subclass of it, so this cast
        // holds.
        bindItem((i) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }
}

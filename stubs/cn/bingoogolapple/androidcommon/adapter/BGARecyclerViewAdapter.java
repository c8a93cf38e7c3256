// Stand-in for bga-adapter BGARecyclerViewAdapter under its real name; the same adapter as the obfuscated h.
package cn.bingoogolapple.androidcommon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BGARecyclerViewAdapter<M> extends h<M> {
    protected Context mContext;

    public BGARecyclerViewAdapter(RecyclerView recyclerView, int itemLayoutId) {
        super(recyclerView, itemLayoutId);
        mContext = b;
    }

    @Override
    BGARecyclerViewHolder newHolder(View itemView) {
        // Always passes null for the long-click listener, so item long clicks are never reported,
        // unlike the library adapter.
        return new BGARecyclerViewHolder(recyclerView, itemView, onRVItemClickListener, (g) null);
    }

    @Override
    public BGARecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (BGARecyclerViewHolder) a(parent, viewType);
    }

    protected void setItemChildListener(BGAViewHolderHelper helper) {
    }

    protected abstract void fillData(BGAViewHolderHelper helper, int position, M model);

    @Override
    protected void a(j helper) {
        setItemChildListener((BGAViewHolderHelper) helper);
    }

    @Override
    protected void a(j helper, int position, M model) {
        fillData((BGAViewHolderHelper) helper, position, model);
    }
}

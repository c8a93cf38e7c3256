// Stand-in for bga-adapter BGARecyclerViewAdapter (obfuscated h): a list-backed RecyclerView adapter binding through j.
package cn.bingoogolapple.androidcommon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class h<M> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final int itemLayoutId;
    /** mContext */
    protected Context b;
    protected RecyclerView recyclerView;
    protected List<M> datas = new ArrayList<M>();
    protected f onRVItemClickListener;
    protected d onItemChildClickListener;

    public h(RecyclerView recyclerView, int itemLayoutId) {
        this.recyclerView = recyclerView;
        this.b = recyclerView != null ? recyclerView.getContext() : null;
        this.itemLayoutId = itemLayoutId;
    }

    i newHolder(View itemView) {
        // Holders get no long-click listener in this stub, and the adapter has no setter for one,
        // whereas BGARecyclerViewAdapter passes its long-click listener to each holder it creates.
        return new i(recyclerView, itemView, onRVItemClickListener, null);
    }

    public i a(ViewGroup parent, int viewType) {
        i holder = newHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false));
        holder.a().a(onItemChildClickListener);
        a(holder.a());
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return a(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        j helper = ((i) holder).a();
        helper.a(onItemChildClickListener);
        a(helper, position, a(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /** setItemChildListener: called once per created holder. */
    protected void a(j helper) {
    }

    /** fillData */
    protected abstract void a(j helper, int position, M model);

    /** getItem */
    public M a(int position) {
        return datas.get(position);
    }

    public M getItem(int position) {
        return a(position);
    }

    /** getDatas */
    public List<M> a() {
        return datas;
    }

    public List<M> getDatas() {
        return datas;
    }

    /** setDatas: keeps the caller's list; null empties the current one. */
    public void a(List<M> list) {
        if (list != null) {
            datas = list;
        } else {
            datas.clear();
        }
        notifyDataSetChanged();
    }

    public void setDatas(List<M> list) {
        a(list);
    }

    public void removeItem(int position) {
        datas.remove(position);
        notifyItemRemoved(position);
    }

    /** removeItem(M) */
    public void a(M model) {
        removeItem(datas.indexOf(model));
    }

    public void removeItem(M model) {
        a(model);
    }

    /** setOnRVItemClickListener: reaches holders created after this call. */
    public void a(f listener) {
        onRVItemClickListener = listener;
    }

    public void setOnRVItemClickListener(BGAOnRVItemClickListener listener) {
        a((f) listener);
    }

    public void setOnItemChildClickListener(BGAOnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }
}

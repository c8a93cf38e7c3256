// Stand-in for bga-adapter BGARecyclerViewHolder under its real name; the same holder as the obfuscated i.
package cn.bingoogolapple.androidcommon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BGARecyclerViewHolder extends i {
    public BGARecyclerViewHolder(RecyclerView recyclerView, View itemView, BGAOnRVItemClickListener clickListener,
                                 BGAOnRVItemLongClickListener longClickListener) {
        super(recyclerView, itemView, clickListener, longClickListener);
    }

    BGARecyclerViewHolder(RecyclerView recyclerView, View itemView, f clickListener, g longClickListener) {
        super(recyclerView, itemView, clickListener, longClickListener);
    }
}

package im.yifei.seeu.widget;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;

/**
 * BGA adapter of the older video grids. A subclass binds a footer item (a Video with isFoot set)
 * into the same item view as the others.
 */
public abstract class FootBGARecyclerViewAdapter<M> extends BGARecyclerViewAdapter<M> {

    public FootBGARecyclerViewAdapter(RecyclerView recyclerView, int itemLayoutId) {
        super(recyclerView, itemLayoutId);
    }
}

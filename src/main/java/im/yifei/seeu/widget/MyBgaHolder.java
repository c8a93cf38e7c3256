/*
 * Gives the library's recycler view holder a local type; the constructor passes the list, the item
 * view and both click listeners straight to the base class and adds no behavior.
 */
package im.yifei.seeu.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewHolder;

public class MyBgaHolder extends BGARecyclerViewHolder {
    public MyBgaHolder(RecyclerView recyclerView, View itemView, BGAOnRVItemClickListener onRVItemClickListener, BGAOnRVItemLongClickListener onRVItemLongClickListener) {
        super(recyclerView, itemView, onRVItemClickListener, onRVItemLongClickListener);
    }
}

/*
 * Subclass of i that adds nothing and passes all four arguments straight to i's constructor;
 * BaseRecyclerAdapter builds it with null listeners for view types 10086 and 10087.
 */
package im.yifei.seeu.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.g;
import cn.bingoogolapple.androidcommon.adapter.i;

public class SpecialItemViewHolder extends i {

    public SpecialItemViewHolder(RecyclerView recyclerView, View itemView, cn.bingoogolapple.androidcommon.adapter.f itemLongClickListener, g itemEventListener) {
        super(recyclerView, itemView, itemLongClickListener, itemEventListener);
    }
}

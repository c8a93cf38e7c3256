// Stand-in for bga-adapter BGAOnRVItemLongClickListener; the same type as the obfuscated g.
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnRVItemLongClickListener extends g {
    boolean onRVItemLongClick(ViewGroup parent, View itemView, int position);

    @Override
    default boolean a(ViewGroup parent, View itemView, int position) {
        return onRVItemLongClick(parent, itemView, position);
    }
}

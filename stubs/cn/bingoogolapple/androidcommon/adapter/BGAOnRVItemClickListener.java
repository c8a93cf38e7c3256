// Stand-in for bga-adapter BGAOnRVItemClickListener; the same type as the obfuscated f.
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnRVItemClickListener extends f {
    void onRVItemClick(ViewGroup parent, View itemView, int position);

    @Override
    default void b(ViewGroup parent, View itemView, int position) {
        onRVItemClick(parent, itemView, position);
    }
}

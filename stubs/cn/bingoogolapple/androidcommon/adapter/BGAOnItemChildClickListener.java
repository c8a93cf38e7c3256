// Stand-in for bga-adapter BGAOnItemChildClickListener; the same type as the obfuscated d.
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnItemChildClickListener extends d {
    void onItemChildClick(ViewGroup parent, View childView, int position);

    @Override
    default void a(ViewGroup parent, View childView, int position) {
        onItemChildClick(parent, childView, position);
    }
}

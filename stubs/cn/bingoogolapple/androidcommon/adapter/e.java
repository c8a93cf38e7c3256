// Stand-in for bga-adapter BGAOnItemChildLongClickListener (obfuscated e).
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface e {
    boolean a(ViewGroup parent, View childView, int position);
}

// Stand-in for bga-adapter BGAOnItemChildClickListener (obfuscated d).
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface d {
    void a(ViewGroup parent, View childView, int position);
}

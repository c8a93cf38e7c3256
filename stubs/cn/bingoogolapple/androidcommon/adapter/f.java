// Stand-in for bga-adapter BGAOnRVItemClickListener (obfuscated f).
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface f {
    void b(ViewGroup parent, View itemView, int position);
}

// Stand-in for bga-adapter BGAOnRVItemLongClickListener (obfuscated g).
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface g {
    boolean a(ViewGroup parent, View itemView, int position);
}

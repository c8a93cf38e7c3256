// Stand-in for bga-adapter BGAOnItemChildCheckedChangeListener (obfuscated c).
package cn.bingoogolapple.androidcommon.adapter;

import android.view.ViewGroup;
import android.widget.CompoundButton;

public interface c {
    void a(ViewGroup parent, CompoundButton childView, int position, boolean isChecked);
}

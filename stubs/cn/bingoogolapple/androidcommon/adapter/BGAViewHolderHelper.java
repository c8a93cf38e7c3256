// Stand-in for bga-adapter BGAViewHolderHelper under its real name; every helper the adapters make is one.
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;
import android.view.ViewGroup;

public class BGAViewHolderHelper extends j {
    public BGAViewHolderHelper(ViewGroup parent, View convertView) {
        super(parent, convertView);
    }

    public <T extends View> T getView(int viewId) {
        return c(viewId);
    }

    public void setVisibility(int viewId, int visibility) {
        a(viewId, visibility);
    }

    public void setText(int viewId, String text) {
        a(viewId, text);
    }

    public void setItemChildClickListener(int viewId) {
        b(viewId);
    }
}

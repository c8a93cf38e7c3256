/*
 * Sets loaded before calling loadData, so later hints skip loading unless a subclass clears the
 * flag. A hint that arrives while the fragment is not yet visible loads nothing.
 */
package im.yifei.seeu.app;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment只有当{@link #setUserVisibleHint(boolean)}和UI均已准备好的情况下加载实际数据。
 */
public abstract class LazyLoadFragment extends Fragment {
    protected boolean loaded;

    /**
     * fragment加载数据出口
     */
    protected abstract void loadData();

    public LazyLoadFragment() {
        this.loaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisible() && isVisibleToUser && !loaded) {
            loaded = true;
            loadData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}

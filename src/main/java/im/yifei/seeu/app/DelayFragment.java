/*
 * Lazy-loading base fragment: handle() runs at most once, the first time the fragment is visible
 * to the user. That moment is seen either through a visibility hint or when the fragment resumes.
 */
package im.yifei.seeu.app;

import android.support.v4.app.Fragment;

/**
 * 数据第一次可见时才加载
 * // 在子类中添加以下方法：
 *
 * ---------------------------------------
 * @Override
 * protected void handle() {
 * }
 * ---------------------------------------
 *
 * @see #handle()
 *
 * */

public abstract class DelayFragment extends Fragment {

    protected boolean mHasLoadedOnce = false;

    protected abstract void handle();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (this.isVisible()){
            if (!mHasLoadedOnce && isVisibleToUser) {
                mHasLoadedOnce = true;
                handle();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a hint that was set true before the fragment was visible, which
        // setUserVisibleHint skipped. mHasLoadedOnce stops a second run.
        if (!mHasLoadedOnce && getUserVisibleHint()) {
            mHasLoadedOnce = true;
            handle();
        }
    }

}

/*
 * Base fragment with toast helpers and a one-time hook: handle() runs the first time a true
 * visibility hint arrives while the fragment is already visible.
 */
package im.yifei.seeu.app;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.config.api.AVExceptionFormat;

public abstract class BaseFragment extends Fragment {

    protected boolean mHasLoadedOnce = false;
    /**
     * Fragment 首次对用户可见时调用，具体操作由子类完成
     */
    protected abstract void handle();

    public void showToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public void showToast(String message, int length) {
        Toast.makeText(getActivity(), message, length).show();
    }

    public void showToast(AVException e) {
        // Shows a long toast as "[code] message", e.g. code 1 gives "[1] " followed by the
        // formatted text.
        Toast.makeText(getActivity(), String.format("[%d] %s", e.getCode(), AVExceptionFormat.formatMessage(e)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A hint that arrives before the fragment is visible is dropped here. Unlike
        // DelayFragment, there is no onResume fallback, so handle() then waits for a later hint.
        if (this.isVisible()){
            if (!mHasLoadedOnce && isVisibleToUser) {
                mHasLoadedOnce = true;
                handle();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}

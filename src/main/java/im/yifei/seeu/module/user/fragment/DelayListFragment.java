/*
 * Defers loading until the fragment is both visible and shown to the user, calling handle only
 * while mHasLoadedOnce is false and setting the flag first.
 */
package im.yifei.seeu.module.user.fragment;

import android.support.v4.app.ListFragment;

public abstract class DelayListFragment extends ListFragment {
    protected boolean mHasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisible() && isVisibleToUser) {
            if (!mHasLoadedOnce) {
                mHasLoadedOnce = true;
                handle();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected abstract void handle();


}

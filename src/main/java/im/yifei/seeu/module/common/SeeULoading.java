/*
 * Switches a screen between a loading animation, a failure icon and its content view, using a
 * Status value that onClick checks. The loading container is the parent of the loading icon, and
 * it receives taps. Those taps reach the retry listener only while the status is failed.
 */
package im.yifei.seeu.module.common;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import im.yifei.seeu.R;

public class SeeULoading implements View.OnClickListener {
    Status status;
    ImageView loadingIcon;
    ImageView failedIcon;
    View loadingContainer;
    AnimationDrawable loadingAnimation;
    View contentView;
    View.OnClickListener retryListener;

    enum Status {
        loading, done, failed
    }

    /**
     * Starts in the loading state with the animation running, without changing the content view's
     * visibility.
     */
    public SeeULoading(View rootView, View contentView) {
        this.contentView = contentView;
        loadingContainer = ((ViewGroup) rootView.findViewById(R.id.seeu_loading).getParent());
        failedIcon = (ImageView) rootView.findViewById(R.id.seeu_loading_failed);
        loadingIcon = (ImageView) loadingContainer.findViewById(R.id.seeu_loading);
        // Requires the loading icon's drawable to be an AnimationDrawable; any other drawable
        // fails this cast.
        loadingAnimation = (AnimationDrawable) loadingIcon.getDrawable();
        loadingAnimation.start();
        loadingContainer.setOnClickListener(this);
        status = Status.loading;
    }

    public void showLoading() {
        status = Status.loading;
        contentView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.VISIBLE);
        failedIcon.setVisibility(View.GONE);
        loadingAnimation.start();
    }

    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    public void showContent() {
        status = Status.done;
        contentView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        loadingAnimation.stop();
    }

    /**
     * Only the icons inside the container are swapped, so the container must still be visible for
     * the failure icon to show and for taps to reach onClick.
     */
    public void showFailed() {
        status = Status.failed;
        failedIcon.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Taps during loading or after content is shown are ignored, even if a retry listener is
        // set.
        if (retryListener != null && status == Status.failed) {
            retryListener.onClick(view);
        }
    }
}

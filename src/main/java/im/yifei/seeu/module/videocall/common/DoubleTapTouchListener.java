/*
 * Detects a double tap from raw touch events: two ACTION_DOWN events less than 200 ms apart call
 * the callback and consume the event. Everything else returns false, so the view's other touch
 * handling still runs.
 */
package im.yifei.seeu.module.videocall.common;

import android.view.MotionEvent;
import android.view.View;

public class DoubleTapTouchListener implements View.OnTouchListener {
    DoubleTapCallback callback;
    long lastTapTime;
    long previousTapTime;

    public DoubleTapTouchListener(DoubleTapCallback doubleTapCallback) {
        callback = doubleTapCallback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                previousTapTime = lastTapTime;
                lastTapTime = System.currentTimeMillis();
                // The very first tap is compared against 0 and never triggers; a third down within
                // 200 ms of the second triggers again.
                if (lastTapTime - previousTapTime < 200) {
                    callback.onDoubleTap();
                    return true;
                }
            }
        }
        return false;
    }

    public interface DoubleTapCallback {
        void onDoubleTap();
    }
}

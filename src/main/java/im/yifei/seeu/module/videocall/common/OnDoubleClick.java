/*
 * Detects a double tap. Each ACTION_DOWN shifts the previous time into mLastTime and records the
 * new one. When two downs come less than 200 ms apart it calls CallBack.done and consumes the
 * event; every other event returns false.
 */
package im.yifei.seeu.module.videocall.common;

import android.view.MotionEvent;
import android.view.View;

public class OnDoubleClick implements View.OnTouchListener {

    long mCurTime;
    long mLastTime;
    CallBack callBack;


    public OnDoubleClick(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastTime = mCurTime;
            mCurTime = System.currentTimeMillis();
            // The first down compares against 0, so it never fires. Times are not reset after a
            // hit, so downs at 0, 150 and 300 ms fire twice.
            if (mCurTime - mLastTime < 200) {
                callBack.done();
                return true;
            }
        }
        return false;
    }


    public interface CallBack {void done();}

}

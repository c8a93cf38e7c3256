package im.yifei.seeu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Non-scrolling grid that hands touches on its blank space to a listener; a listener returning
 * false lets them go on to the views below, such as the list row holding the grid.
 */
public class CanDoBlankGridView extends ExpandGridView {
    private OnTouchInvalidPositionListener touchInvalidPositionListener;

    public interface OnTouchInvalidPositionListener {
        /**
         * @param motionEvent the action of the touch, as MotionEvent.getActionMasked
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }

    public CanDoBlankGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        touchInvalidPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchInvalidPositionListener != null && isEnabled()
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            return touchInvalidPositionListener.onTouchInvalidPosition(ev.getActionMasked());
        }
        return super.onTouchEvent(ev);
    }
}

/*
 * Wraps one content view and slides it sideways with scrollTo. A drag counts once it passes the
 * touch slop, runs mostly horizontal, and there is hidden width to show. onInterceptTouchEvent
 * takes such a drag from the children, and onTouchEvent follows the finger, then on release snaps
 * open or shut. Until a drag starts, events go to the default handling. The row's click and
 * long-click listeners forward to the parent AdapterView, or close an open row. The
 * OnSlideListener hears when a slide starts and whether it ends open or closed.
 */
package im.yifei.seeu.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A list row that slides left to show what its content view holds beyond the row's right edge
 * (a delete button laid out after a full-width part in a horizontal LinearLayout). Taps and long
 * presses on the row go to the list's item listeners.
 */
public class SlideView extends FrameLayout {
    private static final int STATUS_OFF = 0;
    private static final int STATUS_START_SCROLL = 1;
    private static final int STATUS_ON = 2;

    private View contentView;
    private OnSlideListener onSlideListener;
    private int touchSlop;
    private float downX, downY;
    /**
     * The content's scroll at the down, so a drag on an open row continues from its open position.
     */
    private int startScrollX;
    private boolean dragging;

    public interface OnSlideListener {
        /**
         * @param status 0 closed, 1 starting to slide, 2 slid open
         */
        void onSlide(View view, int status);
    }

    public SlideView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an open row only closes it and reports it closed.
                if (contentView != null && contentView.getScrollX() != 0) {
                    shrink();
                    notifySlide(STATUS_OFF);
                } else if (getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) getParent();
                    int position = list.getPositionForView(SlideView.this);
                    list.performItemClick(SlideView.this, position, list.getItemIdAtPosition(position));
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!(getParent() instanceof AdapterView)) {
                    return false;
                }
                AdapterView<?> list = (AdapterView<?>) getParent();
                AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
                int position = list.getPositionForView(SlideView.this);
                // Without a long-click listener on the list, this returns false and the press is
                // not consumed.
                return listener != null && listener.onItemLongClick(list, SlideView.this, position, list.getItemIdAtPosition(position));
            }
        });
    }

    public void setContentView(View view) {
        // Holds a single content view; a new one replaces the old.
        removeAllViews();
        contentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * Slides the row closed, without telling the listener.
     */
    public void shrink() {
        if (contentView != null) {
            contentView.scrollTo(0, 0);
        }
    }

    public void close() {
        shrink();
    }

    private void notifySlide(int status) {
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, status);
        }
    }

    /**
     * How far the content's children reach past its right edge.
     */
    private int slideRange() {
        // For example, a content 1080px wide with a button whose right edge is at 1280 gives a
        // range of 200. With no child past the edge it is 0.
        int right = contentView.getWidth();
        if (contentView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) contentView;
            for (int i = 0; i < group.getChildCount(); i++) {
                right = Math.max(right, group.getChildAt(i).getRight());
            }
        }
        return right - contentView.getWidth();
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // A row with nothing hidden never slides, and mainly vertical moves are left to the list.
        return contentView != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY) && slideRange() > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startScrollX = contentView == null ? 0 : contentView.getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once this is true, the children get a cancel and later events come to
                // onTouchEvent.
                return isHorizontalDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
            dragging = true;
            // Keeps the list from taking the gesture as a scroll while the row slides.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Ends the press, so the slide is not also taken as a click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            // Reported once per drag; dragging stays true until the up or cancel.
            notifySlide(STATUS_START_SCROLL);
        }
        if (!dragging) {
            // Before a drag, the default handling gives the row its press, click and long click.
            return super.onTouchEvent(ev);
        }
        int range = slideRange();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A finger moving 150px left from a closed row gives x 150. It is clamped to
                // between 0 and the range, for example 200.
                int x = startScrollX + (int) (downX - ev.getX());
                contentView.scrollTo(Math.max(0, Math.min(range, x)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The row snaps open past half the range: with a range of 200, a scroll of 120
                // opens to 200 and 90 closes to 0.
                boolean open = contentView.getScrollX() > range / 2;
                contentView.scrollTo(open ? range : 0, 0);
                notifySlide(open ? STATUS_ON : STATUS_OFF);
                break;
        }
        return true;
    }
}

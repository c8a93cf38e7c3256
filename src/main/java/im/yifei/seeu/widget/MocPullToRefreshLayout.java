/*
 * Moves a header, the content and a footer together as one column shifted by the pull: pulling
 * down grows pullDownY, pulling up grows pullUpY, and onLayout places the column at their
 * difference. dispatchTouchEvent passes finger moves to onPull, which only starts a pull when the
 * content, through Pullable, says it is at its top or its end. Once the layout moves, the content
 * gets a single cancel and later moves go to the layout alone. On release, the state decides
 * whether the listener's onRefresh or onLoadMore runs, and settle animates the offsets. The finish
 * calls show a result text, and a second later hideResult resets the state and hides the header or
 * footer.
 */
package im.yifei.seeu.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Pull down to refresh, pull up to load more. The content is a child implementing Pullable. With
 * three children they are the header, the content and the footer; with one child, a header and a
 * footer showing the state text are added here. The header and footer show the first TextView
 * they hold.
 * <p>
 * The listener's work ends with refreshFinish or loadmoreFinish, whose result is 0 for success,
 * 1 for failure and, for loading, 2 when there is no more data.
 */
public class MocPullToRefreshLayout extends FrameLayout {
    /**
     * DONE is the state while a result text is on show, until hideResult runs.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;
    /**
     * Result codes of the finish methods; any other value is shown as a failure.
     */
    private static final int SUCCEED = 0;
    private static final int NO_MORE = 2;
    /**
     * The layout moves half as far as the finger.
     */
    private static final float RESISTANCE = 2f;

    private int state = INIT;
    private OnRefreshListener onRefreshListener;
    private View headView, contentView, footView;
    private TextView headText, footText;
    /**
     * How far the header and the footer are pulled out, in pixels after resistance, each kept
     * between zero and the layout's height.
     */
    private float pullDownY, pullUpY;
    /**
     * Set in onLayout from the measured header and footer heights; a pull past them arms a refresh
     * or a load.
     */
    private int refreshDist, loadDist;
    /**
     * NaN means there is no reference y; the next move takes its own y, so a change in the number
     * of pointers causes no jump.
     */
    private float lastY = Float.NaN;
    /**
     * autoRefreshPending asks the next layout to open the header, because refreshDist is only
     * known there.
     */
    private boolean pulling, cancelSent, autoRefreshPending;
    private ValueAnimator animator;

    public interface OnRefreshListener {
        void onRefresh(MocPullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout);
    }

    private final Runnable hideResult = new Runnable() {
        @Override
        public void run() {
            setState(INIT);
            settle();
        }
    };

    public MocPullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() >= 3) {
            headView = getChildAt(0);
            contentView = getChildAt(1);
            footView = getChildAt(2);
        } else {
            // With fewer than three children, the first is the content, and plain text views are
            // added as the header and footer.
            contentView = getChildAt(0);
            headView = createStateView();
            footView = createStateView();
            addView(headView);
            addView(footView);
        }
        // findText can return null; setText then does nothing, so a header without any TextView
        // still works.
        headText = findText(headView);
        footText = findText(footView);
        setState(INIT);
    }

    private TextView createStateView() {
        TextView view = new TextView(getContext());
        // 15dp of vertical padding above and below the state text.
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView text = findText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    private void setState(int newState) {
        state = newState;
        // DONE has no case, so the result text stays until the state goes back to INIT.
        switch (newState) {
            case INIT:
                // INIT resets both texts, clearing any result shown earlier.
                setText(headText, "下拉刷新");
                setText(footText, "上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                setText(headText, "释放立即刷新");
                break;
            case REFRESHING:
                setText(headText, "正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                setText(footText, "释放立即加载");
                break;
            case LOADING:
                setText(footText, "正在加载...");
                break;
        }
    }

    /**
     * Shows the header as if pulled and starts a refresh.
     */
    public void autoRefresh() {
        // A pending hideResult from an earlier finish would otherwise reset this refresh and close
        // the header.
        removeCallbacks(hideResult);
        setState(REFRESHING);
        autoRefreshPending = true;
        // The header is opened in onLayout, once its height is known.
        requestLayout();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /**
     * @param refreshResult 0 success, 1 failure
     */
    public void refreshFinish(int refreshResult) {
        setText(headText, refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        // Only a refresh in progress moves on to DONE; in any other state, just the text changes.
        if (state == REFRESHING) {
            state = DONE;
            // After a second, hideResult sets INIT and settle hides the header.
            postDelayed(hideResult, 1000);
        }
    }

    /**
     * @param refreshResult 0 success, 1 failure, 2 no more data
     */
    public void loadmoreFinish(int refreshResult) {
        // 0 gives the success text, 2 the no-more-data text, and anything else the failure text.
        setText(footText, refreshResult == SUCCEED ? "加载成功" : refreshResult == NO_MORE ? "没有更多数据了" : "加载失败");
        if (state == LOADING) {
            state = DONE;
            postDelayed(hideResult, 1000);
        }
    }

    /**
     * Alternative names for the two finish methods.
     */
    public void loadMoreFinish(int refreshResult) {
        loadmoreFinish(refreshResult);
    }

    public void finishRefresh(int refreshResult) {
        refreshFinish(refreshResult);
    }

    public void finishLoadMore(int refreshResult) {
        loadmoreFinish(refreshResult);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                cancelSent = false;
                // A touch while a result is shown, or while settling, stops the pending reset and
                // the animation, so the finger picks up the header where it is.
                removeCallbacks(hideResult);
                if (animator != null) {
                    animator.cancel();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Another finger went down or up, so the y of this event is not comparable with
                // lastY.
                lastY = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(lastY)) {
                    lastY = ev.getY();
                }
                // Resistance halves the move: a finger moving 40px down gives onPull 20.
                onPull((ev.getY() - lastY) / RESISTANCE);
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onRelease();
                break;
        }
        // No pull yet, so the children get the event as usual. The true return keeps the gesture
        // here even when no child takes the down.
        if (!pulling) {
            // Taken even when no child wants the touch, so that an empty list can be pulled.
            super.dispatchTouchEvent(ev);
            return true;
        }
        // The content stops following the finger once the layout moves.
        if (!cancelSent) {
            // A copy of the event turned into a cancel ends any press or scroll the content had
            // started.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            cancelSent = true;
        }
        // pulling ends with the gesture, and the next down clears cancelSent.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            pulling = false;
        }
        return true;
    }

    private void onPull(float dy) {
        // The cast requires the content view to implement Pullable.
        Pullable pullable = (Pullable) contentView;
        // A header already out takes every move, upward ones too, until it is back at zero. A new
        // pull down needs the footer hidden, a downward move, no load running, and content at its
        // top.
        if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && state != LOADING && pullable.canPullDown())) {
            // For example, pullDownY 140 and dy 20 gives 160, and with a refreshDist of 150 that
            // arms RELEASE_TO_REFRESH.
            pullDownY = Math.min(getHeight(), Math.max(0, pullDownY + dy));
            pulling = true;
            // While refreshing, the state stays REFRESHING however far the header is moved.
            if (state != REFRESHING) {
                setState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
            }
        } else if (pullUpY > 0 || (dy < 0 && state != REFRESHING && pullable.canPullUp())) {
            // dy is negative when pulling up, so subtracting it grows pullUpY: dy −10 adds 10.
            pullUpY = Math.min(getHeight(), Math.max(0, pullUpY - dy));
            pulling = true;
            if (state != LOADING) {
                setState(pullUpY >= loadDist ? RELEASE_TO_LOAD : INIT);
            }
        } else {
            // Neither pull applies: no relayout, and pulling stays unchanged, so the content keeps
            // the touch.
            return;
        }
        requestLayout();
    }

    private void onRelease() {
        if (state == RELEASE_TO_REFRESH) {
            setState(REFRESHING);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        } else if (state == RELEASE_TO_LOAD) {
            setState(LOADING);
            if (onRefreshListener != null) {
                onRefreshListener.onLoadMore(this);
            }
        } else if (state == DONE) {
            setState(INIT);
        }
        // Runs in every case, so the header and footer go back to their open or hidden heights.
        settle();
    }

    /**
     * Moves the header and footer back: to their full height while refreshing or loading, else
     * out of sight.
     */
    private void settle() {
        final float fromDown = pullDownY, fromUp = pullUpY;
        // Stay open at full height only for the running operation; everything else returns to
        // zero.
        final float toDown = state == REFRESHING ? refreshDist : 0;
        final float toUp = state == LOADING ? loadDist : 0;
        // Already in place, so any running animation is left alone.
        if (fromDown == toDown && fromUp == toUp) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                pullDownY = fromDown + (toDown - fromDown) * f;
                pullUpY = fromUp + (toUp - fromUp) * f;
                requestLayout();
            }
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 50dp, used for a header or footer not yet measured or of zero height.
        int defaultDist = (int) (50 * getResources().getDisplayMetrics().density);
        refreshDist = headView.getMeasuredHeight() > 0 ? headView.getMeasuredHeight() : defaultDist;
        loadDist = footView.getMeasuredHeight() > 0 ? footView.getMeasuredHeight() : defaultDist;
        // Done once, here, because refreshDist is only set a few lines above.
        if (autoRefreshPending) {
            pullDownY = refreshDist;
            autoRefreshPending = false;
        }
        int width = right - left;
        // With pullDownY 150 and pullUpY 0, the content starts 150px down. The header sits just
        // above the content's top, the footer just below its bottom, and a pull up moves
        // everything up.
        int offset = (int) (pullDownY - pullUpY);
        int contentBottom = offset + contentView.getMeasuredHeight();
        headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
        contentView.layout(0, offset, width, contentBottom);
        footView.layout(0, contentBottom, width, contentBottom + footView.getMeasuredHeight());
    }
}

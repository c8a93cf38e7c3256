/*
 * Moves both children by one value, dragTop, the y of the drag view's top: onLayout places the top
 * view so that it ends there and the drag view so that it starts there. onInterceptTouchEvent
 * takes a vertical gesture from the children once it passes the touch slop. onTouchEvent then
 * moves dragTop with the finger and requests a layout. On release the state snaps to one side of a
 * midpoint, and the next layout moves dragTop to that state's position.
 */
package im.yifei.seeu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A top view (first child) above a drag view (second child). Dragging the drag view up slides
 * both up until the drag view's top reaches the collapse offset (COLLAPSED); dragging it down
 * shows the whole top view again (EXPANDED). A drag down starts only in touch mode, which the
 * screens turn on while the drag view's list is at its top.
 */
public class DragTopLayout extends FrameLayout {
    private View topView, dragView;
    private PanelListener panelListener;
    private PanelState panelState = PanelState.EXPANDED;
    private int collapseOffset;
    /**
     * Ranges from collapseOffset up to the top view's height, or up to the layout's height when
     * overDrag is on.
     */
    private int dragTop;
    private boolean overDrag = true;
    private boolean dragEnabled = true;
    private boolean touchMode = true;
    private boolean dragging;
    private int touchSlop;
    private float downY, lastY;

    public enum PanelState {
        EXPANDED, COLLAPSED, SLIDING
    }

    public interface PanelListener {
        void onPanelStateChanged(PanelState panelState);

        /**
         * @param ratio 0 collapsed, 1 expanded, above 1 when dragged past the top view
         */
        void onSliding(float ratio);

        /**
         * A drag past the whole top view was released.
         */
        void onRefresh();
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = getChildAt(0);
        // The layout needs two children declared in XML, because measuring and layout use both.
        dragView = getChildAt(1);
    }

    public void listener(PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    public void setOverDrag(boolean overDrag) {
        this.overDrag = overDrag;
    }

    public void setCollapseOffset(int collapseOffset) {
        this.collapseOffset = collapseOffset;
        requestLayout();
    }

    public void setDragOffset(int dragOffset) {
        setCollapseOffset(dragOffset);
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        setTouchMode(touchEnabled);
    }

    public void openTopView(boolean anim) {
        setPanelState(PanelState.EXPANDED);
        requestLayout();
    }

    private void setPanelState(PanelState state) {
        if (state != panelState) {
            panelState = state;
            if (panelListener != null) {
                panelListener.onPanelStateChanged(state);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The drag view is remeasured to fill everything below the collapse offset, e.g. a layout
        // 1000 px high with offset 150 gives 850, so the drag view fills the rest exactly when
        // collapsed.
        dragView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - collapseOffset), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int topHeight = topView.getMeasuredHeight();
        // While dragging, dragTop stays where the finger put it; otherwise it snaps to
        // collapseOffset when collapsed and to the top view's height in any other state.
        if (!dragging) {
            dragTop = panelState == PanelState.COLLAPSED ? collapseOffset : topHeight;
        }
        topView.layout(0, dragTop - topHeight, right - left, dragTop);
        dragView.layout(0, dragTop, right - left, dragTop + dragView.getMeasuredHeight());
    }

    private boolean startsDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (!dragEnabled || Math.abs(dy) <= touchSlop) {
            return false;
        }
        // A drag down needs touch mode and room below, unless overDrag is on; a drag up needs the
        // drag view to be above the collapse offset.
        return dy > 0 ? touchMode && (overDrag || dragTop < topView.getHeight()) : dragTop > collapseOffset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    dragging = true;
                    lastY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down lets this view get the rest of a gesture that no child took.
                return dragEnabled;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Until the slop is passed, moves are only watched; lastY follows them, so the
                    // first drag step starts from the latest point.
                    dragging = startsDrag(ev);
                    lastY = ev.getY();
                    return true;
                }
                int topHeight = topView.getHeight();
                int max = overDrag ? getHeight() : topHeight;
                // Clamped, e.g. with offset 100, a top view 500 high and overDrag off, a move that
                // would give 560 stops at 500.
                dragTop = Math.max(collapseOffset, Math.min(max, dragTop + (int) (ev.getY() - lastY)));
                lastY = ev.getY();
                setPanelState(PanelState.SLIDING);
                if (panelListener != null && topHeight > collapseOffset) {
                    // With offset 100 and a top view 500 high, dragTop 300 gives (300 - 100) / 400
                    // = 0.5; the guard keeps the span from being zero or negative.
                    panelListener.onSliding((dragTop - collapseOffset) / (float) (topHeight - collapseOffset));
                }
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return true;
                }
                dragging = false;
                // Refresh fires only for a drag released past the whole top view, which only
                // overDrag allows.
                if (dragTop > topView.getHeight() && panelListener != null) {
                    panelListener.onRefresh();
                }
                // Midpoint rule: offset 100 and a top view 500 high give 300, so dragTop 301
                // expands and 300 collapses; the layout requested next then snaps dragTop to that
                // state.
                setPanelState(dragTop > (collapseOffset + topView.getHeight()) / 2 ? PanelState.EXPANDED : PanelState.COLLAPSED);
                requestLayout();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}

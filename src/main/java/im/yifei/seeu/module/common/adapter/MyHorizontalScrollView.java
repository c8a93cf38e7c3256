/*
 * A horizontal strip that keeps a fixed set of child views and recycles them as the user drags,
 * asking an adapter for views by index. Dragging past one item width drops the first child and
 * appends the next adapter view. Dragging back to the start drops the last child, prepends an
 * earlier one and shifts the scroll so the content stays put. viewPositions maps each live child
 * to its adapter index so clicks can report positions, and the change listener is told which child
 * is now first.
 */
package im.yifei.seeu.module.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class MyHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Entries are added and removed together with container children, so the map holds only the
     * views currently in the strip.
     */
    private Map<View, Integer> viewPositions = new HashMap<>();

    private LinearLayout container;
    private HorizontalScrollViewAdapter adapter;
    private int screenWidth;
    private int itemWidth;
    private OnItemClickListener itemClickListener;
    private OnCurrentImageChangeListener imageChangeListener;

    /**
     * currentPosition moves with the first child and lastIndex with the last child, each changing
     * by one per recycle step.
     */
    private int currentPosition;
    private int lastIndex;
    private int bufferSize;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics display = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(display);
        screenWidth = display.widthPixels;
    }

    protected void loadNextItem() {
        // Loading stops once the last child already shows the adapter's final item.
        if (lastIndex == adapter.getCount() - 1) {
            return;
        }

        // The scroll is reset to 0 because removing the first child shifts the rest left by one
        // item.
        this.scrollTo(0, 0);
        View view = container.getChildAt(0);
        viewPositions.remove(view);
        container.removeViewAt(0);

        view = adapter.getView(++lastIndex, null, container);
        view.setOnClickListener(this);
        container.addView(view);
        viewPositions.put(view, lastIndex);
        currentPosition++;
        if (imageChangeListener != null) {
            notifyCurrentImageChanged();
        }
    }

    protected void loadPreviousItem() {
        if (currentPosition == 0) {
            return;
        }

        // Example: with lastIndex 7 and bufferSize 5, item 2 is inserted at the front. If the
        // index would fall below zero, nothing changes.
        int index = lastIndex - bufferSize;
        if (index >= 0) {
            int newViewPosition = index;
            View view = container.getChildAt(container.getChildCount() - 1);
            viewPositions.remove(view);
            container.removeViewAt(container.getChildCount() - 1);

            view = adapter.getView(newViewPosition, null, container);
            viewPositions.put(view, newViewPosition);

            container.addView(view, 0);
            view.setOnClickListener(this);
            // Scrolling to one item width keeps the visible content in place after a view is
            // inserted at the front.
            this.scrollTo(itemWidth, 0);
            lastIndex--;
            currentPosition--;
            if (imageChangeListener != null) {
                notifyCurrentImageChanged();
            }
        }
    }

    public void notifyCurrentImageChanged() {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setBackgroundColor(
                    Color.TRANSPARENT);
        }
        // After every background is cleared, the first child is reported as the current one.
        View currentView = container.getChildAt(0);
        imageChangeListener.onCurrentImageChanged(currentPosition, currentView);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener == null) {
            return;
        }
        // Every child is painted white before the listener gets the clicked view's position from
        // viewPositions.
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setBackgroundColor(Color.WHITE);
        }

        itemClickListener.onClick(v, viewPositions.get(v));
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The container is fetched only here, so it must be the first child and is set only after
        // the first measure pass.
        container = (LinearLayout) getChildAt(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int scrollX = getScrollX();
                // On each move event, a scroll of at least one item width loads the next view, and
                // a scroll back to exactly 0 loads the previous one. The event still goes on to
                // HorizontalScrollView.
                if (scrollX >= itemWidth) {
                    loadNextItem();
                }

                if (scrollX == 0){
                    loadPreviousItem();
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    public void setCurrentImageChangeListener(
            OnCurrentImageChangeListener listener) {
        this.imageChangeListener = listener;
    }

    public interface OnCurrentImageChangeListener {

        void onCurrentImageChanged(int position, View viewIndicator);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

}

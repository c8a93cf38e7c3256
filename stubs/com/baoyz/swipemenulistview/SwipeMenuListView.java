// Stand-in for SwipeMenuListView: a ListView whose rows reveal their menu when swiped left.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        /** onSwipeStart */
        void a(int position);

        /** onSwipeEnd */
        void b(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private float downX;
    private float downY;
    private int touchPosition;
    private boolean swiping;
    private FrameLayout openRow;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // The wrapper forwards neither getItemViewType nor getViewTypeCount, so every row shares
        // one view type and the menu creator gets no view type, unlike the library's adapter,
        // which passes both through.
        super.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout row = (FrameLayout) convertView;
                View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
                if (row == null) {
                    row = new FrameLayout(getContext());
                } else {
                    row.removeAllViews();
                }
                content.setTranslationX(0);
                row.addView(content);
                if (menuCreator != null) row.addView(menuView(position), new FrameLayout.LayoutParams(-2, -1, Gravity.END));
                return row;
            }
        });
    }

    private View menuView(final int position) {
        final SwipeMenu menu = new SwipeMenu(getContext());
        menuCreator.create(menu);
        LinearLayout layout = new LinearLayout(getContext());
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            ImageView view = new ImageView(getContext());
            view.setBackgroundDrawable(item.background);
            view.setImageDrawable(item.icon);
            view.setScaleType(ImageView.ScaleType.CENTER);
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                        close();
                    }
                }
            });
            layout.addView(view, new LinearLayout.LayoutParams(item.width, -1));
        }
        layout.setVisibility(GONE);
        return layout;
    }

    private void close() {
        if (openRow != null && openRow.getChildCount() > 1) {
            openRow.getChildAt(0).setTranslationX(0);
            openRow.getChildAt(1).setVisibility(GONE);
        }
        openRow = null;
    }

    private void open(FrameLayout row) {
        close();
        if (row.getChildCount() < 2) return;
        View menu = row.getChildAt(1);
        int width = 0;
        for (int i = 0; i < ((ViewGroup) menu).getChildCount(); i++) {
            width += ((ViewGroup) menu).getChildAt(i).getLayoutParams().width;
        }
        menu.setVisibility(VISIBLE);
        row.getChildAt(0).setTranslationX(-width);
        openRow = row;
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchPosition = pointToPosition((int) downX, (int) downY);
        swiping = false;
    }

    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (swiping || menuCreator == null || touchPosition == INVALID_POSITION
                || Math.abs(dx) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()
                || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
            return false;
        }
        swiping = true;
        if (onSwipeListener != null) onSwipeListener.a(touchPosition);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) down(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    View row = getChildAt(touchPosition - getFirstVisiblePosition());
                    // Once the slop is passed, any release left of the touch-down point opens the
                    // menu at once, with no animation. In the library, the row follows the finger
                    // during the drag and opens only past half the menu width or on a fling,
                    // sliding with a scroller.
                    if (ev.getX() < downX && row instanceof FrameLayout) {
                        open((FrameLayout) row);
                    } else {
                        close();
                    }
                    if (onSwipeListener != null) onSwipeListener.b(touchPosition);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}

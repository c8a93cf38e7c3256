/*
 * Draws a divider drawable between the items of a RecyclerView whose layout manager is a
 * LinearLayoutManager or a subclass, since it is cast to one. getItemOffsets reserves the
 * divider's intrinsic size ahead of every item except adapter position 0 and records the layout
 * orientation. onDraw reads that recorded orientation, so it depends on getItemOffsets having run
 * for a view past position 0. Each divider is drawn just after a visible child, skipping the last,
 * into the gap reserved ahead of the next one.
 */
package im.yifei.seeu.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int orientation;

    public ListDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    /**
     * 垂直分割线
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        // Stops before the last visible child so nothing is drawn after it; each line spans the
        // padded height and starts at the child's right edge plus its right margin, e.g. right
        // 200, margin 4 and intrinsic width 2 give x from 204 to 206.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 水平分割线
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Each line spans the padded width and starts below the child's bottom margin, e.g. bottom
        // 300, margin 0 and intrinsic height 1 give y from 300 to 301.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Horizontal lists get vertical lines and vertical lists horizontal lines; orientation
        // keeps its initial 0 until getItemOffsets sets it, and 0 equals
        // LinearLayoutManager.HORIZONTAL.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawVertical(c, parent);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Space is reserved on the leading edge (left or top) of every view except those where
        // parent.getChildAdapterPosition(view) is 0.
        if(parent.getChildAdapterPosition(view) != 0) {
            // The cast throws ClassCastException for a layout manager outside the
            // LinearLayoutManager family.
            orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
            if(orientation== LinearLayoutManager.HORIZONTAL) {
                outRect.left = divider.getIntrinsicWidth();
            }else if(orientation== LinearLayoutManager.VERTICAL){
                outRect.top = divider.getIntrinsicHeight();
            }
        }

    }
}

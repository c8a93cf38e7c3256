/*
 * Spreads a fixed spacing evenly across the columns of a RecyclerView grid and skips the adapter's
 * first item. Positions are shifted down by one, so the cells after that item count their columns
 * from zero.
 */
package im.yifei.seeu.module.video.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    private boolean includeEdge;

    /**
     * grid间的padding处理
     * @param spanCount  grid的数量，也就是每行grid的数量
     * @param spacing   grid的padding
     * @param includeEdge 边缘是否也留出padding
     */
    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Subtracting one makes the first adapter item -1, which the check below skips, and puts
        // the next item in column 0.
        int position = parent.getChildAdapterPosition(view) - 1; // item position
        // 第0项不设置间距
        if (position != -1) {
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spanCount 3 and spacing 30: columns 0, 1 and 2 get left/right
                // 30/10, 20/20 and 10/30, so both outer edges and each gap between cells are 30.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // The same example without edges gives 0/20, 10/10 and 20/0, so the outer edges
                // get nothing and each inner gap stays 30. Only rows after the first get a top
                // gap.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}

package im.yifei.seeu.widget;

import android.graphics.drawable.Drawable;

/**
 * Divider between the rows of a RecyclerView with a LinearLayoutManager.
 */
public class DividerItemDecoration extends ListDividerDecoration {

    public DividerItemDecoration(Drawable divider) {
        super(divider);
    }
}

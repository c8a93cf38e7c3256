package im.yifei.seeu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView inside a MocPullToRefreshLayout: pulls down at its top, up at its end.
 */
public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return PullableListView.atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return PullableListView.atBottom(this);
    }
}

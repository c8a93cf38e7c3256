package im.yifei.seeu.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pullable list of the profile pages.
 */
public class MyPullableListView extends PullableListView {

    public MyPullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

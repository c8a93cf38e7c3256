package im.yifei.seeu.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pullable grid of the profile pages.
 */
public class MyPullableGridView extends PullableGridView {

    public MyPullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

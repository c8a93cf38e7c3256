package im.yifei.seeu.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Non-scrolling grid for screens that scroll as a whole.
 */
public class MyGridView extends ExpandGridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

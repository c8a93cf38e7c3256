/*
 * Avatar view that RoundedImageView always draws as an oval.
 */
package im.yifei.seeu.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Round avatar: a RoundedImageView drawn as an oval.
 */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context) {
        super(context);
        setOval(true);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super has read the XML attributes, so an oval attribute in the layout can't
        // turn it off.
        setOval(true);
    }
}

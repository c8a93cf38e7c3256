/*
 * An ImageView whose drawable is zoomed and panned by a PhotoViewAttacher made in its constructor.
 */
package im.yifei.seeu.widget.photoView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A zoomable ImageView; see PhotoViewAttacher.
 */
public class PhotoView extends ImageView {
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        super(context);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The attacher is null until the constructor assigns it, so a call from before that only
        // sets the drawable.
        if (attacher != null) {
            // A new picture is fitted afresh, with any zoom dropped.
            attacher.update();
        }
    }
}

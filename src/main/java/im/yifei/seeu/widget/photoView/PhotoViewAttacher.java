/*
 * Zooms and pans an ImageView's picture through its image matrix. baseMatrix fits the drawable
 * into the view, and suppMatrix holds the user's zoom and pan. apply multiplies them into
 * drawMatrix, first moving suppMatrix so the picture stays centred or leaves no gap, and sets the
 * result on the view. The touch listener sends each event to a scale detector and a gesture
 * detector, and their callbacks change suppMatrix. update runs when the drawable or the view's
 * size changes. On a down the parent is kept from intercepting, and a horizontal drag at the
 * picture's edge hands the touch back to it.
 */
package im.yifei.seeu.widget.photoView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture fits the view, pinch and double tap zoom it up to
 * three times, a drag pans it, and a single tap goes to the OnViewTapListener. A swipe at the
 * picture's edge is left to the parent, such as a pager.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private ImageView imageView;
    /**
     * The drawn matrix is baseMatrix followed by suppMatrix, so the zoom and pan apply on top of
     * the fit.
     */
    private Matrix baseMatrix = new Matrix();
    private Matrix suppMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    private RectF rect = new RectF();
    /**
     * A scratch array for reading matrix values.
     */
    private float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnViewTapListener onViewTapListener;

    public interface OnViewTapListener {
        /**
         * @param x,y where the view was tapped, in its own pixels
         */
        void onViewTap(View view, float x, float y);
    }

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        // setImageMatrix only takes effect with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A drag during a pinch would shift the picture twice.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // GestureDetector gives the distance as the last position minus the current one,
                // so the picture moves by its negative.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                // Checked after apply has clamped the picture. A finger moving left (distanceX >
                // 0) with the right edge already at the view's width, within a pixel, means the
                // picture can go no further.
                boolean atEdge = distanceX > 0 ? rect.right <= viewWidth() + 1 : rect.left >= -1;
                if (atEdge && Math.abs(distanceX) > Math.abs(distanceY)) {
                    imageView.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2× the picture zooms to 2×, otherwise back to 1×. From 2.5 the factor is
                // 0.4, giving 1.
                float target = getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(imageView, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // The zoom is read from the x scale alone; zoomBy always scales both axes alike.
        return values[Matrix.MSCALE_X];
    }

    private int viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The factor is clamped so the zoom stays between 1 and 3. At 2.5, a factor of 1.5 is cut
        // to 1.2, giving 3.
        factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
        suppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    /**
     * Fits the picture into the view, centred, with no zoom.
     */
    public void update() {
        baseMatrix.reset();
        // Any zoom and pan are dropped together with the old fit.
        suppMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        // A missing drawable, or a zero size of the picture or the view, leaves baseMatrix as the
        // identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth() > 0 && viewHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth(), viewHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /**
     * Keeps the picture centred along an axis where it is smaller than the view, and with no gap
     * at its edges where it is larger; then shows it.
     */
    private void apply() {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            // The drawable's bounds, mapped to where they are drawn in the view.
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = shift(rect.left, rect.right, viewWidth());
            float dy = shift(rect.top, rect.bottom, viewHeight());
            // The correction goes into suppMatrix so it lasts into the next gesture, and rect
            // follows it for the edge check in onScroll.
            suppMatrix.postTranslate(dx, dy);
            rect.offset(dx, dy);
        }
        // Rebuilt after the correction so the view gets the moved matrix.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // The picture fits, so it is centred: a picture at 0 to 600 in a 1000px view moves by
            // 200.
            return (size - (end - start)) / 2 - start;
        }
        // A picture larger than the view moves back so it leaves no gap at the start, or at the
        // end.
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // Stops a pager from taking the gesture until onScroll finds the picture at its edge.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // Every event is consumed so both detectors see the whole gesture.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size refits; a view that just moves keeps its zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}

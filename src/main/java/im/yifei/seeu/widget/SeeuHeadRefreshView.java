/*
 * Draws a ring whose arc follows the pull while the user drags, and a spinning 270° arc while
 * refreshing. PtrFrameLayout calls the PtrUIHandler methods: onUIPositionChange sets progress,
 * onUIRefreshBegin sets refreshing, and onUIReset or onUIRefreshComplete end the spin. onDraw
 * reads those two fields and, while refreshing, requests the next frame itself.
 */
package im.yifei.seeu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header: a ring that closes as the list is pulled and spins while refreshing.
 * Registered on the PtrFrameLayout with addPtrUIHandler.
 */
public class SeeuHeadRefreshView extends View implements PtrUIHandler {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF ring = new RectF();
    private float progress;
    private boolean refreshing;
    /**
     * −90° is the top of the circle, since canvas angles run clockwise from the right.
     */
    private float startAngle = -90;

    public SeeuHeadRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF999999);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 40dp plus padding is the wanted size; resolveSize lets an exact or smaller limit from
        // the parent win.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the stroke, which is centred on the path,
        // inside the view.
        float inset = paint.getStrokeWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2 - inset;
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (refreshing) {
            // 12° every 16ms is about 30 frames per turn. postInvalidateDelayed keeps redrawing
            // until refreshing turns false.
            canvas.drawArc(ring, startAngle, 270, false, paint);
            startAngle = (startAngle + 12) % 360;
            postInvalidateDelayed(16);
        } else {
            // The sweep grows with the pull: progress 0.5 draws half a ring, starting at the top.
            canvas.drawArc(ring, -90, 360 * progress, false, paint);
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        refreshing = false;
        progress = 0;
        invalidate();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        refreshing = false;
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        refreshing = true;
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        refreshing = false;
        // A finished refresh shows a closed ring until the reset.
        progress = 1;
        invalidate();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // While spinning, moves of the header don't touch the arc, so the spinner keeps going.
        if (!refreshing) {
            // The indicator's pull percentage, capped at 1 so a longer pull keeps a full ring.
            progress = Math.min(1f, indicator.getCurrentPercent());
            invalidate();
        }
    }
}

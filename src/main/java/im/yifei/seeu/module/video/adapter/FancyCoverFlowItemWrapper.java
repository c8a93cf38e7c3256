/*
 * Wraps a single cover-flow view and can draw a faded, upside-down copy of it underneath.
 * onMeasure shrinks the child so that child, gap and reflection together fit the given height,
 * onLayout puts the child at the top, and dispatchDraw paints the child and then the mirrored copy
 * into the space below it.
 */
package im.yifei.seeu.module.video.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one cover-flow item and, when enabled, draws its faded mirror image below it.
 */
public class FancyCoverFlowItemWrapper extends ViewGroup {
    /**
     * All off or zero until set; with reflection off the wrapper is the same size as its child.
     */
    private boolean reflectionEnabled;
    private int reflectionGap;
    private float reflectionRatio;

    public FancyCoverFlowItemWrapper(Context context) {
        super(context);
    }

    public void setReflectionEnabled(boolean reflectionEnabled) {
        this.reflectionEnabled = reflectionEnabled;
        requestLayout();
    }

    public void setReflectionGap(int reflectionGap) {
        this.reflectionGap = reflectionGap;
        requestLayout();
    }

    /**
     * @param reflectionRatio height of the mirror image as a share of the item's height
     */
    public void setReflectionRatio(float reflectionRatio) {
        this.reflectionRatio = reflectionRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the first child is measured, laid out and mirrored.
        if (getChildCount() == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        View child = getChildAt(0);
        int childHeightSpec = heightMeasureSpec;
        if (reflectionEnabled && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Example: height 300, gap 10, ratio 0.5 gives (300 - 10) / 1.5 = 193 for the child;
            // 193 + 10 + 96 = 299 then fits. Math.max keeps a gap larger than the space from
            // giving a negative size.
            int size = (int) ((MeasureSpec.getSize(heightMeasureSpec) - reflectionGap) / (1 + reflectionRatio));
            childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, size), MeasureSpec.getMode(heightMeasureSpec));
        }
        child.measure(widthMeasureSpec, childHeightSpec);
        int height = child.getMeasuredHeight();
        if (reflectionEnabled) {
            height += reflectionGap + (int) (height * reflectionRatio);
        }
        setMeasuredDimension(child.getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // The child sits at the top; the rows below it are left for the reflection.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (reflectionEnabled && getChildCount() > 0) {
            View child = getChildAt(0);
            int height = child.getHeight();
            int saved = canvas.save();
            // Limits drawing to the band below the child and the gap, so the mirror never paints
            // over the item itself.
            canvas.clipRect(0, height + reflectionGap, getWidth(), getHeight());
            // Row y of the item lands at height + gap + (height - y).
            canvas.translate(0, 2 * height + reflectionGap);
            canvas.scale(1, -1);
            // Alpha 80 of 255 makes the reflection about a third as opaque as the item;
            // restoreToCount(saved) pops this layer along with the clip and transform.
            canvas.saveLayerAlpha(0, 0, child.getWidth(), height, 80);
            child.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }
}

package im.yifei.seeu.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover-flow Gallery: items shrink, and turn by up to maxRotation degrees, the farther they are
 * from the centre. Its items come from a CoverFlowAdapter, which wraps them for reflections.
 */
public class FancyCoverFlow extends Gallery {
    /**
     * As action distance: the effect reaches its full strength just past the edge.
     */
    private static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

    private Camera camera = new Camera();
    private float unselectedScale = 0.75f;
    private int maxRotation;
    private float scaleDownGravity = 0.5f;
    private int actionDistance = ACTION_DISTANCE_AUTO;
    private boolean reflectionEnabled;
    private int reflectionGap = 20;
    private float reflectionRatio = 0.4f;

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    /**
     * @param scaleDownGravity where items shrink towards: 0 top, 0.5 centre, 1 bottom
     */
    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    /**
     * @param actionDistance pixels from the centre at which the effect is full, or Integer.MAX_VALUE
     */
    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    public boolean isReflectionEnabled() {
        return reflectionEnabled;
    }

    public int getReflectionGap() {
        return reflectionGap;
    }

    public float getReflectionRatio() {
        return reflectionRatio;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        super.getChildStaticTransformation(child, t);
        int distance = actionDistance == ACTION_DISTANCE_AUTO ? (getWidth() + child.getWidth()) / 2 : actionDistance;
        float center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float effect = (center - child.getLeft() - child.getWidth() / 2f) / distance;
        effect = Math.max(-1f, Math.min(1f, effect));

        Matrix matrix = t.getMatrix();
        float pivotX = child.getWidth() / 2f;
        if (maxRotation != 0) {
            camera.save();
            camera.rotateY(effect * maxRotation);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-pivotX, -child.getHeight() / 2f);
            matrix.postTranslate(pivotX, child.getHeight() / 2f);
        }
        float scale = 1 - (1 - unselectedScale) * Math.abs(effect);
        matrix.postScale(scale, scale, pivotX, child.getHeight() * scaleDownGravity);
        t.setTransformationType(Transformation.TYPE_BOTH);
        return true;
    }
}

/*
 * Starts view animations, mostly loaded from anim resources, through static helpers that take a
 * Context and the target View. Most helpers load one animation, set fill-after so the view keeps
 * its end state, and start it. playZoomSequence instead chains four animations on two views into a
 * loop. The second view's zoom-out end starts both zoom-ins. The first view's zoom-in end starts
 * both zoom-outs again, and this repeats until the first view's tag is set to Boolean false.
 */
package im.yifei.seeu.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import im.yifei.seeu.R;

public class AnimationHelper {

    /**
     * A null view is ignored. The loaded animation's interpolator is replaced with a linear one,
     * so the motion runs at a constant rate.
     */
    public static void playRoundMove(Context context, View view) {
        if (view != null) {
            Animation roundmoveAnimation = AnimationUtils.loadAnimation(context, R.anim.roundmove);
            LinearInterpolator lin = new LinearInterpolator();
            roundmoveAnimation.setInterpolator(lin);
            view.startAnimation(roundmoveAnimation);
        }
    }

    public static void playZoomSequence(Context context, final View firstView, final View secondView) {
        final Animation zoomOutAnimation1 = AnimationUtils.loadAnimation(context, R.anim.zoom_out2);
        final Animation zoomInAnimation1 = AnimationUtils.loadAnimation(context, R.anim.zoom_in2);
        final Animation zoomOutAnimation2 = AnimationUtils.loadAnimation(context, R.anim.zoom_out2);
        final Animation zoomInAnimation2 = AnimationUtils.loadAnimation(context, R.anim.zoom_in2);

        // The timings come from an 1100 ms base. The first zoom-out runs 1100 ms. The first
        // zoom-in runs 611 ms (1100/1.8) after a 187 ms offset (1100/5.87). The second zoom-out
        // runs 1100 ms after a 275 ms offset. The second zoom-in runs 1650 ms after a 50 ms
        // offset, which is integer division 1100/22.
        int DURATION = 1100;
        zoomOutAnimation1.setDuration(DURATION);
        zoomInAnimation1.setDuration((long)(DURATION/1.8));
        zoomOutAnimation2.setDuration(DURATION);
        zoomInAnimation2.setDuration((long)(DURATION*1.5));
        zoomOutAnimation2.setStartOffset((int)(DURATION/4.0));
        zoomInAnimation1.setStartOffset((int)(DURATION/5.87));
        zoomInAnimation2.setStartOffset((int)(DURATION/22));
        // Fill-after together with fill-enabled holds each view at its transformed end frame
        // between phases, so it doesn't snap back before the next animation replaces it.
        zoomOutAnimation1.setFillAfter(true);
        zoomOutAnimation2.setFillAfter(true);
        zoomInAnimation1.setFillAfter(true);
        zoomInAnimation2.setFillAfter(true);
        zoomOutAnimation1.setFillEnabled(true);
        zoomOutAnimation2.setFillEnabled(true);
        zoomInAnimation1.setFillEnabled(true);
        zoomInAnimation2.setFillEnabled(true);

        // when the zoom-out ends, zoom both views back in
        zoomOutAnimation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Not Implemented
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Not Implemented
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the second zoom-out has this listener. Starting at 275 ms and running 1100
                // ms, it ends at 1375 ms, after the first view's zoom-out ended at 1100 ms, so
                // both views are fully zoomed out here.
                firstView.startAnimation(zoomInAnimation1);
                secondView.startAnimation(zoomInAnimation2);
            }
        });

        // restart the cycle unless the first view's tag is set to false
        zoomInAnimation1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Not Implemented
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Not Implemented
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A tag of null or Boolean true keeps looping. Setting the first view's tag to
                // Boolean.FALSE stops the cycle after the current zoom-in. The tag must be null or
                // a Boolean for this cast.
                if (firstView.getTag() == null || (Boolean) firstView.getTag()) {
                    firstView.startAnimation(zoomOutAnimation1);
                    secondView.startAnimation(zoomOutAnimation2);
                }
            }
        });

        // Both listeners are attached before these calls, so the very first cycle already chains
        // into the loop.
        firstView.startAnimation(zoomOutAnimation1);
        secondView.startAnimation(zoomOutAnimation2);
    }

    /**
     * A null view is ignored. The rotation pivots on the view's own center (0.5, 0.5 relative to
     * self), lasts 300 ms and stays at toDegrees afterwards.
     */
    public static void rotate(View view, int fromDegrees, int toDegrees) {
        if (view != null) {
            RotateAnimation rotateBiggerAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateBiggerAnimation.setFillAfter(true);
            rotateBiggerAnimation.setDuration(300);
            view.startAnimation(rotateBiggerAnimation);
        }
    }

    /**
     * The view must not be null here or in the slide helpers below, since each passes it straight
     * to startAnimation. Each one loads its resource animation and keeps the final frame through
     * fill-after.
     */
    public static void expand(Context context, View view) {
        Animation slideInFromTopAnimation = AnimationUtils.loadAnimation(context, R.anim.special_in_from_top);
        slideInFromTopAnimation.setFillAfter(true);
        view.startAnimation(slideInFromTopAnimation);
    }

    public static void collapse(Context context, View view) {
        Animation slideOutToTopAnimation = AnimationUtils.loadAnimation(context, R.anim.normal_out_to_top);
        slideOutToTopAnimation.setFillAfter(true);
        view.startAnimation(slideOutToTopAnimation);
    }

    public static void slideOutToBottom(Context context, View view) {
        Animation slideOutToBottomAnimation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
        slideOutToBottomAnimation.setFillAfter(true);
        view.startAnimation(slideOutToBottomAnimation);
    }

    public static void slideInFromRight(Context context, View view) {
        Animation slideInFromRightAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
        slideInFromRightAnimation.setFillAfter(true);
        view.startAnimation(slideInFromRightAnimation);
    }

    public static void slideOutToRight(Context context, View view) {
        Animation slideOutToRightAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
        slideOutToRightAnimation.setFillAfter(true);
        view.startAnimation(slideOutToRightAnimation);
    }

    /**
     * The Slow variants differ from slideInFromRight and slideOutToRight only in the animation
     * resource they load.
     */
    public static void slideInFromRightSlow(Context context, View view) {
        Animation slideInFromRightAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in_half_second);
        slideInFromRightAnimation.setFillAfter(true);
        view.startAnimation(slideInFromRightAnimation);
    }

    public static void slideOutToRightSlow(Context context, View view) {
        Animation slideOutToRightAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_out_half_second);
        slideOutToRightAnimation.setFillAfter(true);
        view.startAnimation(slideOutToRightAnimation);
    }
}

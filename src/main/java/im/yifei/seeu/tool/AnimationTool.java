/*
 * Static helpers that start view animations. There is a centred rotation built in code, a two-step
 * press scale, a looping ripple over two views, and a set of slide and fade effects loaded from
 * animation resources. Every resource helper loads the animation with the given Context, sets
 * fill-after so the view keeps its last frame, and starts it on the view. No state is kept between
 * calls. The ripple loop lives in chained listeners and is stopped through the first view's tag.
 */
package im.yifei.seeu.tool;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import im.yifei.seeu.R;

public class AnimationTool {
    /**
     * 以组件中心旋转
     *
     * @param v            组件
     * @param degree_start 起始角
     * @param degree_end   结束角
     */
    public static void setAnimation(View v, final int degree_start, final int degree_end) {
        if (v != null) {
            // Pivots of 0.5 relative to the view put the rotation centre at its middle. For
            // example, 0 to 180 turns the view upside down about its centre in 300 ms, and
            // fill-after keeps it that way.
            Animation an = new RotateAnimation(degree_start, degree_end, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            an.setFillAfter(true); // 设置保持动画最后的状态
            an.setDuration(300); // 设置动画时间
            v.startAnimation(an);
        }
    }

    // 圆形旋转
    public static void setRoundAnimation(Context context, View v) {
        if (v != null) {

            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.roundmove);
            LinearInterpolator lin = new LinearInterpolator();
            // A linear interpolator makes the angle change at a constant rate, so the spin has no
            // easing in or out.
            operatingAnim.setInterpolator(lin);
            v.startAnimation(operatingAnim);
        }
    }

    /**
     * This helper and the ones after it have no null check, so the view must be non-null.
     */
    public static void inTopAnimation(Context context, View v) {
        Animation amHint = AnimationUtils.loadAnimation(context, R.anim.normal_in_from_top);
        amHint.setFillAfter(true);
        v.startAnimation(amHint);
    }

    public static void specialInTopAnimation(Context context, View v) {
        Animation amHint = AnimationUtils.loadAnimation(context, R.anim.special_in_from_top);
        amHint.setFillAfter(true);
        v.startAnimation(amHint);
    }

    public static void outTopAnimation(Context context, View v) {
        Animation amHint = AnimationUtils.loadAnimation(context, R.anim.normal_out_to_top);
        amHint.setFillAfter(true);
        v.startAnimation(amHint);
    }

    public static void inBottomAnimation(Context context, View v) {
        Animation amHint = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
        amHint.setFillAfter(true);
        v.startAnimation(amHint);
    }

    public static void outBottomAnimation(Context context, View v) {
        Animation amHint = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
        amHint.setFillAfter(true);
        v.startAnimation(amHint);
    }

    public static void inRightAnimation(Context context, View v) {
        Animation amHint = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
        amHint.setFillAfter(true);
        v.startAnimation(amHint);
    }

    public static void outRightAnimation(Context context, View v) {
        Animation amHint = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
        amHint.setFillAfter(true);
        v.startAnimation(amHint);
    }

    public static void inRightHalfSecondAnimation(Context context, View v) {
        Animation amHint = AnimationUtils.loadAnimation(context, R.anim.push_right_in_half_second);
        amHint.setFillAfter(true);
        v.startAnimation(amHint);
    }

    public static void alphaAppear(Context context, View view) {
        Animation amHint = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        amHint.setFillAfter(true);
        view.startAnimation(amHint);
    }

    public static void alphaDisappear(Context context, View view) {
        Animation amHint = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        amHint.setFillAfter(true);
        view.startAnimation(amHint);
    }

    public static void outRightHalfSecondAnimation(Context context, View v) {
        Animation amHint = AnimationUtils.loadAnimation(context, R.anim.push_right_out_half_second);
        amHint.setFillAfter(true);
        v.startAnimation(amHint);
    }

    /**
     * 先缩小再放大的效果
     *
     * @param iv 组件
     */
    public static void setAnimation(final View iv) {
        // Shrinks to 80% over 150 ms, then grows from 80% to 120% over 100 ms. Neither step
        // sets fill-after, so the view returns to normal size at the end.
        ScaleAnimation scalesmall = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scalesmall.setDuration(150);
        // The listener starts the grow step only when the shrink step ends. A view holds one
        // current animation, so starting both at once would make the second replace the first.
        scalesmall.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This starts at scale 0.8, where the shrink step ended, so the two steps hand over
                // smoothly.
                ScaleAnimation scalePlayBig = new ScaleAnimation(0.8f, 1.2F, 0.8f, 1.2F, ScaleAnimation.RELATIVE_TO_SELF, .5F, ScaleAnimation.RELATIVE_TO_SELF, .5F);
                scalePlayBig.setDuration(100);
                iv.startAnimation(scalePlayBig);
            }
        });
        iv.startAnimation(scalesmall);
    }

    /**
     * Loads two animations from zoom_out2 (vis, vis2) and two from zoom_in2 (invis, invis2), then
     * overrides their durations and offsets. Control cycles from the end of vis2, to invis and
     * invis2, to the end of invis, and back to vis and vis2. The ripple repeats until view1's tag
     * is set to Boolean.FALSE.
     */
    public static void playRipple(Context context, final View view1, final View view2) {
        Animation vis = AnimationUtils.loadAnimation(context, R.anim.zoom_out2);
        Animation invis = AnimationUtils.loadAnimation(context, R.anim.zoom_in2);

        Animation vis2 = AnimationUtils.loadAnimation(context, R.anim.zoom_out2);
        Animation invis2 = AnimationUtils.loadAnimation(context, R.anim.zoom_in2);

        int DURATION = 1100;
        vis.setDuration(DURATION);
        // Worked values: invis lasts 1100 / 1.8 = 611 ms after truncation, and invis2 lasts 1100 *
        // 1.5 = 1650 ms.
        invis.setDuration((long) ((double) DURATION / 1.8));

        vis2.setDuration(DURATION);
        invis2.setDuration((long) ((double) DURATION * 1.5));
        // vis2 waits 275 ms, so it ends at 1375 ms, later than vis at 1100 ms. That is why the
        // listener on vis2, not on vis, starts the next phase.
        vis2.setStartOffset(275);
        invis.setStartOffset(187);
        invis2.setStartOffset(50);

        vis.setFillAfter(true);
        vis2.setFillAfter(true);
        invis.setFillAfter(true);
        invis2.setFillAfter(true);
        // Fill-enabled with fill-after holds each view at its last frame between phases instead of
        // snapping back.
        vis.setFillEnabled(true);
        vis2.setFillEnabled(true);
        invis.setFillEnabled(true);
        invis2.setFillEnabled(true);
        vis2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // invis ends 187 + 611 = 798 ms after this point, long before invis2 at 50 + 1650
                // = 1700 ms.
                view1.startAnimation(invis);
                view2.startAnimation(invis2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        invis.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A null tag or Boolean.TRUE keeps the loop running. Boolean.FALSE stops it after
                // this cycle. A tag of any other type makes the cast throw ClassCastException.
                Object flag = view1.getTag();
                if (flag == null || ((Boolean) flag)) {
                    // Starting vis2 here replaces invis2 on view2 while about 900 ms of it remain.
                    view1.startAnimation(vis);
                    view2.startAnimation(vis2);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view1.startAnimation(vis);
        view2.startAnimation(vis2);
    }
}

/*
 * Fades one or two view groups in or out with alpha animations whose length comes from the shared
 * fadeDuration. showViews makes the layouts visible before fading them in. hideViews fades them
 * out and only marks them invisible when the fade ends, so they stay drawn for the whole fade. The
 * second layout may be null; the first must not be.
 */
package im.yifei.seeu.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeAnimations {

    /**
     * Milliseconds. It is public and mutable, so a change applies to every fade created after it.
     */
    public static long fadeDuration = 200;

    public static Animation createFadeIn() {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(fadeDuration);
        return fadeIn;
    }

    public static void showViews(ViewGroup layout1, ViewGroup layout2) {
        // Visibility is set first so that the 0-to-1 alpha fade is actually seen.
        layout1.setVisibility(View.VISIBLE);
        if (layout2 != null)
            layout2.setVisibility(View.VISIBLE);

        layout1.startAnimation(createFadeIn());
        if (layout2 != null)
            layout2.startAnimation(createFadeIn());
    }

    public static Animation createFadeOut() {
        Animation fadeIn = new AlphaAnimation(1.0f, 0.0f);
        fadeIn.setDuration(fadeDuration);
        return fadeIn;
    }

    public static void hideViews(final ViewGroup layout1, final ViewGroup layout2) {
        Animation fadeOut = createFadeOut();
        // Both layouts share this one Animation instance, so the single end listener below hides
        // both at once.
        layout1.startAnimation(fadeOut);
        if (layout2 != null)
            layout2.startAnimation(fadeOut);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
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
                layout1.setVisibility(View.INVISIBLE);
                if (layout2 != null)
                    layout2.setVisibility(View.INVISIBLE);
            }
        });
    }

}

/*
 * Builds two rows of three round avatars in the given FrameLayout, fills them from a random-user
 * request, and cross-fades the rows endlessly so each row gets new avatars while it is invisible.
 * Once showPlaceholder supplies a URL, the next refresh triggers a one-off flip instead. In it the
 * hidden row shows the placeholder in its middle slot, fades in over the visible row, and slides
 * its two side avatars onto the middle, reporting phases to the listener. The constructor builds
 * and loads, and startAnimations runs the loop. setListener must come before the flip ends,
 * because the listener is called without a null check.
 */
package im.yifei.seeu.module.videocall.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVException;
import com.makeramen.roundedimageview.RoundedImageView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.util.DensityUtils;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户头像轮播动画
 */

public class AvatarCarousel
{

    /**
     * Receives PHASE_FADEOUT when the placeholder row has fully faded in, and PHASE_FADEIN when
     * the side avatars have finished sliding inward.
     */
    public interface CarouselListener {
        void onPhaseChanged(int phase);
    }

    LinearLayout rowLeft;
    LinearLayout rowRight;
    CarouselListener listener;

    FrameLayout container;
    Context context;

    /**
     * Set by showPlaceholder and cleared by startAnimations; while true, the next hidden-row
     * refresh starts flipRows.
     */
    boolean placeholderActive = false;
    /**
     * Both flags toggle on every animation repeat, so each row is refreshed on every second
     * repeat: the left row on odd repeats, the right row on even ones.
     */
    boolean refreshLeft = true;
    boolean refreshRight = true;

    /**
     * Index into avatarUrls of the last avatar handed out; only nextAvatarIndex advances and wraps
     * it.
     */
    int avatarIndex = 0;

    List<String> avatarUrls = new ArrayList<>();
    String placeholderUrl = "";

    public AvatarCarousel(Context aContext, FrameLayout containerView) {
        context = aContext;
        container = containerView;
        buildRows();
        loadAvatars();
    }

    public void setContainerVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    public void setListener(CarouselListener aListener) {
        listener = aListener;
    }

    public void showPlaceholder(String url) {
        placeholderActive = true;
        placeholderUrl = url;
    }

    /**
     * Each successful response appends its URLs to avatarUrls without clearing, so the list grows
     * with repeated calls. With fewer than three users nothing is added and the views keep the
     * default avatar; errors are ignored.
     */
    public void loadAvatars() {
        CloudApi2.getRandomUsers(20, new ApiCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> users) {
                if (users.size() >= 3) {
                    for (int i = 0; i < users.size(); i++) {
                        avatarUrls.add(users.get(i).getAvatarUrl());
                    }

                    for (int i = 0; i < 2; i++) {
                        // Relies on the two rows from buildRows being the container's first two
                        // children, so the container must be empty when the carousel is built. The
                        // six slots take successive indices from nextAvatarIndex, wrapping at the
                        // end of the list; with exactly three URLs they get 1, 2, 0, 1, 2, 0.
                        LinearLayout parentView = (LinearLayout) container.getChildAt(i);
                        for (int j = 0; j < 3; j++) {
                            ImageView imageView = (ImageView) parentView.getChildAt(j);
                            ImageLoaderHelper.displayImage(imageView, avatarUrls.get(nextAvatarIndex()));
                        }
                    }
                }
            }

            @Override
            public void onError(AVException ex) {
            }
        });
    }

    /**
     * Restarts the loop: both rows become opaque, any pending placeholder is dropped and both
     * flags reset, so the first repeat refreshes the left row and the second refreshes the right.
     */
    public void startAnimations() {
        setContainerVisibility(View.VISIBLE);
        rowLeft.setAlpha(1f);
        rowRight.setAlpha(1f);

        placeholderActive = false;
        refreshLeft = true;
        refreshRight = true;

        // Both run 800 ms and reverse on every repeat, so one row fades out while the other fades
        // in. With Integer.MAX_VALUE repeats they do not end on their own.
        Animation aniLeft = new AlphaAnimation(0f, 1f);
        Animation aniRight = new AlphaAnimation(1f, 0f);
        aniLeft.setRepeatCount(Integer.MAX_VALUE);
        aniRight.setRepeatCount(Integer.MAX_VALUE);
        aniLeft.setRepeatMode(Animation.REVERSE);
        aniRight.setRepeatMode(Animation.REVERSE);
        aniLeft.setDuration(800);
        aniRight.setDuration(800);

        aniLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // This listener belongs to the animation running on rowRight, but it refreshes
                // rowLeft. Repeats fire at the end of a full fade, so on odd repeats rowLeft has
                // just reached alpha 0 and its images change unseen.
                if (refreshLeft) {
                    for (int i = 0; i < rowLeft.getChildCount(); i++) {
                        ImageView imageView = (ImageView) rowLeft.getChildAt(i);
                        if (avatarUrls.size() > 0) {
                            ImageLoaderHelper.displayImage(imageView, avatarUrls.get(nextAvatarIndex()));
                        }
                    }
                }
                refreshLeft = !refreshLeft;
                // With a placeholder pending, the flip starts right after a left refresh, and
                // rowLeft, now hidden, becomes the incoming row.
                if (placeholderActive && !refreshLeft) {
                    rowLeft.setAlpha(0f);
                    flipRows(LEFT);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        aniRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Tests the flag before toggling it. refreshRight starts true, so rowRight is
                // skipped on the first repeat and refreshed on even repeats, when it has faded to
                // 0.
                if (!refreshRight) {
                    // refresh images
                    for (int i = 0; i < rowRight.getChildCount(); i++) {
                        ImageView imageView = (ImageView) rowRight.getChildAt(i);
                        if (avatarUrls.size() > 0) {
                            ImageLoaderHelper.displayImage(imageView, avatarUrls.get(nextAvatarIndex()));
                        }
                    }
                }
                if (placeholderActive && !refreshRight) {
                    rowRight.setAlpha(0f);
                    flipRows(RIGHT);
                }
                refreshRight = !refreshRight;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        // The fade-out animation goes to rowLeft and the fade-in to rowRight, so the rows start in
        // opposite phases.
        rowLeft.startAnimation(aniRight);
        rowRight.startAnimation(aniLeft);
    }

    /**
     * Each avatar is 60 dp square, with a 16 dp gap after the first two. That makes a 76 dp step
     * between slot centres, which flipRows uses for its slide.
     */
    public void buildRows() {
        rowLeft = new LinearLayout(context);
        rowLeft.setOrientation(LinearLayout.HORIZONTAL);
        rowLeft.setGravity(Gravity.CENTER_HORIZONTAL);

        rowRight = new LinearLayout(context);
        rowRight.setOrientation(LinearLayout.HORIZONTAL);
        rowRight.setGravity(Gravity.CENTER_HORIZONTAL);

        // build two rows of three round avatar views
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                RoundedImageView image = new RoundedImageView(context);
                int length = DensityUtils.dip2px(context, 60);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(length, length);
                imageParams.setMargins(0, 0, j == 2 ? 0 : DensityUtils.dip2px(context, 16), 0);
                image.setLayoutParams(imageParams);
                image.setOval(true);
                image.setBorderColor(context.getResources().getColor(R.color.white));
                image.setBorderWidth((float) DensityUtils.dip2px(context, 1));
                image.setImageResource(R.drawable.avatar_default);
                if (i == 0) {
                    rowLeft.addView(image, j);
                } else {
                    rowRight.addView(image, j);
                }
            }
        }
        container.addView(rowLeft);
        container.addView(rowRight);
    }

    /**
     * selector names the row that was just refreshed; it becomes hiddenRow and the other row is
     * the one on screen. The hidden row gets two fresh side avatars and the placeholder in the
     * middle before it fades in.
     */
    private void flipRows(int selector) {
        final LinearLayout row;
        final LinearLayout hiddenRow;
        if (selector == LEFT) {
            row = rowRight;
            hiddenRow = rowLeft;
        } else {
            row = rowLeft;
            hiddenRow = rowRight;
        }

        // update avatars in hidden row
        if (avatarUrls.size() > 0) {
            ImageLoaderHelper.displayImage((ImageView) hiddenRow.getChildAt(0), avatarUrls.get(nextAvatarIndex()));
            ImageLoaderHelper.displayImage((ImageView) hiddenRow.getChildAt(2), avatarUrls.get(nextAvatarIndex()));
        }
        ImageLoaderHelper.displayImage((ImageView) hiddenRow.getChildAt(1), placeholderUrl);
        // Clearing stops the endlessly repeating cross-fade, so its repeat listeners cannot start
        // another refresh or flip. The alphas are then reset so the new 800 ms fades start from
        // full opacity.
        row.clearAnimation();
        hiddenRow.clearAnimation();
        row.setAlpha(1f);
        hiddenRow.setAlpha(1f);

        Animation fadeInAni = new AlphaAnimation(0f, 1f);
        Animation fadeOutAni = new AlphaAnimation(1f, 0f);
        fadeInAni.setDuration(800);
        fadeOutAni.setDuration(800);

        fadeInAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onPhaseChanged(PHASE_FADEOUT);
                row.setAlpha(0f);
                ImageView leftSide = (ImageView) hiddenRow.getChildAt(0);
                ImageView rightSide = (ImageView) hiddenRow.getChildAt(2);

                // 76 dp is one avatar width plus one gap, so over 1000 ms the left avatar moves
                // right and the right avatar moves left by exactly one slot, landing on the
                // placeholder.
                int length = DensityUtils.dip2px(context, 76);
                Animation aniLeft = new TranslateAnimation(0, length, 0, 0);
                Animation aniRight = new TranslateAnimation(0, -length, 0, 0);
                aniLeft.setDuration(1000);
                aniRight.setDuration(1000);
                leftSide.startAnimation(aniLeft);
                rightSide.startAnimation(aniRight);

                // Only the right-hand slide reports completion; both slides share the same 1000 ms
                // duration, so its end marks the end of the flip.
                aniRight.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hiddenRow.setAlpha(0f);
                        listener.onPhaseChanged(PHASE_FADEIN);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        row.startAnimation(fadeOutAni);
        hiddenRow.startAnimation(fadeInAni);
    }

    /**
     * Increments before returning, so a fresh carousel first shows index 1, and any index at or
     * past the list size wraps to 0. With 20 URLs the sequence runs 1 to 19, then 0, 1 and so on.
     * With an empty list it returns 0, so callers that then read the list check its size first.
     */
    int nextAvatarIndex() {
        avatarIndex++;
        if (avatarIndex >= avatarUrls.size()) {
            avatarIndex = 0;
        }
        return avatarIndex;
    }

    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int PHASE_FADEOUT = 0;
    public static final int PHASE_FADEIN = 1;
}

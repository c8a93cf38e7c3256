/*
 * Cross-fades two overlapping rows of avatar images in an endless loop and, on request, settles on
 * one chosen avatar and slides the outer images onto it. The constructor builds both rows and asks
 * the API for random users, whose thumbnail URLs fill the shared list that getIndex cycles
 * through. play() refills whichever row has just faded out. stop() only records a flag and the
 * target URL, and the next repeat that hides a row hands over to stopHandle. stopHandle reports
 * the end of its fade and then of its slide through StopFinishCallback, so that callback must be
 * set before stop() is used.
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

import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.tool.PixTool;

import java.util.ArrayList;
import java.util.List;

public class AvatarSlide {

    FrameLayout container;
    LinearLayout linearLayout1;
    LinearLayout linearLayout2;
    Context context;

    /**
     * Set by stop() and read on each fade repeat. flag1 and flag2 flip on every repeat and mark
     * which half of the cycle each row is in, so images are swapped only while their row is
     * invisible.
     */
    boolean stopFlag = false;
    boolean flag1 = true;
    boolean flag2 = true;
    /**
     * Advanced before use, so with more than one URL the first call to getIndex returns 1, not 0.
     */
    int index = 0;

    List<String> avatarUrlList = new ArrayList<>();
    /**
     * Loaded into the middle slot of the final row by stopHandle.
     */
    String stopAvatarUrl = "";

    public static final int AVATAR_IMAGE_SIZE_DP = 60;
    public static final int AVATAR_IMAGE_MARGIN_DP = 16;
    public static final int DURATION = 800;
    /**
     * stopHandle addresses children 0, 1 and 2 of a row, so this must stay at least 3.
     */
    public static final int AVATAR_COUNT = 3;

    public interface StopFinishCallback {
        int TYPE_FIND_DONE = 0;
        int TYPE_MOVE_DONE = 1;
        void done(int type);
    }

    StopFinishCallback stopFinishCallback;

    public AvatarSlide(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
        initView();
        initData();
    }

    /**
     * Each row holds AVATAR_COUNT squares of 60 dp with a 16 dp gap after every image but the
     * last, e.g. 3 × 60 + 2 × 16 = 212 dp, centred. All images start with a local placeholder.
     */
    public void initView() {
        linearLayout1 = new LinearLayout(context);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout1.setGravity(Gravity.CENTER_HORIZONTAL);

        linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.setGravity(Gravity.CENTER_HORIZONTAL);

        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < AVATAR_COUNT; i++) {
                ImageView imageView = new ImageView(context);
                int imageSize = PixTool.dip2px(context, AVATAR_IMAGE_SIZE_DP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                int imageMargin = (i == AVATAR_COUNT - 1) ? 0 : PixTool.dip2px(context, AVATAR_IMAGE_MARGIN_DP);
                params.setMargins(0, 0, imageMargin, 0);
                imageView.setLayoutParams(params);
                ModifiedPictures.myUrlAvatar(context, imageView, 100, "drawable://2130837576");
                if (j == 0) {
                    linearLayout1.addView(imageView, i);
                } else {
                    linearLayout2.addView(imageView, i);
                }
            }
        }

        // initData reads the rows back as container children 0 and 1, which assumes the container
        // held no other views before.
        container.addView(linearLayout1);
        container.addView(linearLayout2);
    }

    /**
     * On error or an empty reply the list stays empty, the placeholders remain, and later
     * refreshes skip loading.
     */
    public void initData() {
        SeeUApiGet.getRandAvatar(20, new AVOnApiCallBackListener<List<User>>() {
            @Override
            public void onResponse(List<User> response) {
                for (int i = 0; i < response.size(); i++) {
                    avatarUrlList.add(response.get(i).getAvatarThumbnailUrl());
                }
                if (avatarUrlList.size() > 0) {
                    for (int j = 0; j < 2; j++) {
                        LinearLayout linearLayout = (LinearLayout) container.getChildAt(j);
                        for (int i = 0; i < AVATAR_COUNT; i++) {
                            ImageView imageView = (ImageView) linearLayout.getChildAt(i);
                            ModifiedPictures.myUrlAvatar(context, imageView, 100, avatarUrlList.get(getIndex()));
                        }
                    }
                }
            }

            @Override
            public void onError(AVException e) {}
        });

    }

    public void play() {

        setVisibility(View.VISIBLE);

        linearLayout1.setAlpha(1);
        linearLayout2.setAlpha(1);

        stopFlag = false;
        flag1 = true;
        flag2 = true;

        final Animation inAnimation = new AlphaAnimation(0.0f, 1.0f);
        final Animation outAnimation = new AlphaAnimation(1.0f, 0.0f);

        // REVERSE with a near-endless repeat count swings each fade back and forth, one DURATION
        // per half. Both animations start together, so their repeats land on the same tick and the
        // rows stay in opposite phase.
        inAnimation.setRepeatCount(Integer.MAX_VALUE);
        outAnimation.setRepeatCount(Integer.MAX_VALUE);

        inAnimation.setRepeatMode(Animation.REVERSE);
        outAnimation.setRepeatMode(Animation.REVERSE);

        inAnimation.setDuration(DURATION);
        outAnimation.setDuration(DURATION);

        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

                // Although this listener is on row 2's animation, it drives row 1. On the first,
                // third and later odd repeats row 1 has just faded out, and flag1 is still true
                // then, so its images are replaced unseen.
                if (flag1) {
                    for (int i = 0; i < linearLayout1.getChildCount(); i++) {
                        ImageView imageView = (ImageView) linearLayout1.getChildAt(i);
                        if (avatarUrlList.size() > 0) {
                            ModifiedPictures.myUrlAvatar(context, imageView, 100, avatarUrlList.get(getIndex()));
                        }
                    }
                }

                flag1 = !flag1;

                // flag1 has already flipped here, so the stop fires on the same repeat in which
                // row 1 was refilled.
                if (stopFlag && !flag1) {
                    linearLayout1.setAlpha(0);
                    stopHandle(1);
                }

            }
        });

        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

                // Row 2 is hidden on even repeats, which is when flag2 is false. flag2 flips after
                // the checks, unlike flag1, which gives the matching timing.
                if (!flag2) {
                    for (int i = 0; i < linearLayout2.getChildCount(); i++) {
                        ImageView imageView = (ImageView) linearLayout2.getChildAt(i);
                        if (avatarUrlList.size() > 0) {
                            ModifiedPictures.myUrlAvatar(context, imageView, 100, avatarUrlList.get(getIndex()));
                        }
                    }
                }

                if (stopFlag && !flag2) {
                    linearLayout2.setAlpha(0);
                    stopHandle(2);
                }

                flag2 = !flag2;
            }
        });

        linearLayout1.startAnimation(outAnimation);
        linearLayout2.startAnimation(inAnimation);

    }

    public void stop(String findAvatarUrl) {
        stopFlag = true;
        stopAvatarUrl = findAvatarUrl;
    }

    /**
     * type names the row that has just faded out. That row (layout2) becomes the final one, and
     * the other (layout) fades away. For example, stopHandle(1) fills linearLayout1 with two
     * random outer avatars around the target.
     */
    private void stopHandle(int type) {

        LinearLayout layout;
        LinearLayout layout2;
        if (type == 1) {
            layout = linearLayout2;
            layout2 = linearLayout1;
        } else {
            layout = linearLayout1;
            layout2 = linearLayout2;
        }

        if (avatarUrlList.size() > 0) {
            ModifiedPictures.myUrlAvatar(context, (ImageView) layout2.getChildAt(0), 100, avatarUrlList.get(getIndex()));
            ModifiedPictures.myUrlAvatar(context, (ImageView) layout2.getChildAt(2), 100, avatarUrlList.get(getIndex()));
        }

        ModifiedPictures.myUrlAvatar(context, (ImageView) layout2.getChildAt(1), 100, stopAvatarUrl);

        // Clearing the looping animations ends their repeat callbacks, so the loop cannot trigger
        // another stop.
        layout.clearAnimation();
        layout2.clearAnimation();

        layout.setAlpha(1);
        layout2.setAlpha(1);

        // 渐显渐隐动画
        Animation inAnimation = new AlphaAnimation(0.0f, 1.0f);
        Animation outAnimation = new AlphaAnimation(1.0f, 0.0f);

        inAnimation.setDuration(DURATION);
        outAnimation.setDuration(DURATION);

        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // First phase done: the target row is fully shown. The other row is then hidden
                // and the outer images slide inward.
                stopFinishCallback.done(StopFinishCallback.TYPE_FIND_DONE);
                layout.setAlpha(0);
                ImageView findAvatarImage = (ImageView) layout2.getChildAt(0);
                ImageView movingAvatarImage = (ImageView) layout2.getChildAt(2);

                // One image plus one gap, 60 + 16 = 76 dp, is the distance from an outer slot to
                // the centre slot.
                int toLeft = PixTool.dip2px(context, AVATAR_IMAGE_SIZE_DP + AVATAR_IMAGE_MARGIN_DP);
                // 平移动画
                Animation moveLeft2CenterAnimation = new TranslateAnimation(0, toLeft, 0, 0);
                Animation moveRight2CenterAnimation = new TranslateAnimation(0, -toLeft, 0, 0);

                moveLeft2CenterAnimation.setDuration(1000);
                moveRight2CenterAnimation.setDuration(1000);

                findAvatarImage.startAnimation(moveLeft2CenterAnimation);
                movingAvatarImage.startAnimation(moveRight2CenterAnimation);

                moveRight2CenterAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Completion is taken from image 2's slide. Both slides last 1000 ms.
                        layout2.setAlpha(0);
                        stopFinishCallback.done(StopFinishCallback.TYPE_MOVE_DONE);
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

        layout.startAnimation(outAnimation);
        layout2.startAnimation(inAnimation);

    }

    /**
     * Wraps to 0 past the end. With 3 URLs, successive calls return 1, 2, 0, 1. With an empty list
     * it returns 0, so callers check the size first.
     */
    int getIndex() {
        index += 1;
        if (index >= avatarUrlList.size()) {
            index = 0;
        }
        return index;
    }

    public void setStopFinishCallback(StopFinishCallback stopFinishCallback) {
        this.stopFinishCallback = stopFinishCallback;
    }

    public void setVisibility(int visibility) {
        container.setVisibility(visibility);
    }

}

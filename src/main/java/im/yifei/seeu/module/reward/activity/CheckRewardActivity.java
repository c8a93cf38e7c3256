/*
 * Shows the user's reward point totals and switches between two reward pages, one per tab, in a
 * ViewPager. onCreate inflates the layout, wires the views through initViews, then fetches the
 * totals once through an AVCloud cloud function. Tab clicks and page swipes both move the same
 * indicator view with slideLine: to x 0 for the first page, or to shareLineOffset for the second.
 * shareLineOffset must therefore be set in initViews before any tab change.
 */
package im.yifei.seeu.module.reward.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.module.reward.adapter.RewardPagerAdapter;
import util.AppConfig;
import util.ToastUtils;

import java.util.HashMap;

public class CheckRewardActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    TextView pointText, friendPointText, sharePointText;
    ViewPager viewPager;
    LinearLayout friendTab, shareTab;
    View friendLine, shareLine;
    RewardPagerAdapter pagerAdapter;
    private int shareLineOffset;

    /**
     * Opens the screen from any context. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
     * existing instance of this screen in the task, instead of stacking another copy on top.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CheckRewardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                slideLine(friendLine, 0);
                break;
            case 1:
                slideLine(friendLine, shareLineOffset);
                break;
        }
    }

    /**
     * Animates translationX from wherever the view sits now, so an animation started mid-slide
     * continues from that point. An exact one-tab move takes 500 ms and any other distance takes
     * 1000 ms. For example, with shareLineOffset 540, moving from 0 to 540 takes 500 ms, but
     * moving from 200 back to 0 takes 1000 ms.
     */
    public void slideLine(View animationView, int x) {
        float orgX = animationView.getTranslationX();
        ObjectAnimator animator = ObjectAnimator //属性动画
                .ofFloat(animationView, "translationX", orgX, x);
        if (Math.abs(orgX - x) == shareLineOffset) {
            animator.setDuration(500);
        } else {
            animator.setDuration(1000);
        }
        animator.start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void initViews() {
        // Half of AppConfig.getShortSide(), the distance the indicator slides to reach the second
        // tab.
        shareLineOffset = AppConfig.getShortSide() / 2;
        pointText = (TextView) findViewById(R.id.pointTV);
        friendPointText = (TextView) findViewById(R.id.friendPointTV);
        sharePointText = (TextView) findViewById(R.id.sharePointTV);
        viewPager = (ViewPager) findViewById(R.id.vp);
        friendTab = (LinearLayout) findViewById(R.id.friendLT);
        shareTab = (LinearLayout) findViewById(R.id.shareLT);
        friendLine = findViewById(R.id.friendLineView);
        shareLine = findViewById(R.id.shareLineView);
        friendTab.setOnClickListener(this);
        shareTab.setOnClickListener(this);
        pagerAdapter = new RewardPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    public void loadPoints() {
        // Runs in the background. The callback fills the three totals from the keys allScore,
        // invitationScore and rewardScore, each shown with the points suffix. On failure it only
        // toasts the error message and leaves the texts unchanged.
        AVCloud.callFunctionInBackground("GetInvitationPointsInfo", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap o, AVException avException) {
                handleResult(o, avException);
            }

            public void handleResult(HashMap hashMap, AVException e) {
                if (e == null) {
                    pointText.setText(hashMap.get("allScore") + "积分");
                    friendPointText.setText(hashMap.get("invitationScore") + "积分");
                    sharePointText.setText(hashMap.get("rewardScore") + "积分");
                } else
                    ToastUtils.showShort(e.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friendLT:
                // The guard skips both the page change and the animation when the tapped tab is
                // already showing.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                    slideLine(friendLine, 0);
                }
                break;
            case R.id.shareLT:
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                    slideLine(friendLine, shareLineOffset);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_reward);
        initViews();
        loadPoints();
    }

}

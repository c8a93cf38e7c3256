/*
 * Hosts two swipeable pages from FriendCirclePagerAdapter, latest at position 0 and attention at
 * position 1, under a header with tab underlines, a notifications menu with a red dot and an add
 * button. onCreate reads the hasMsg extra and the 70dp drag offset, then runs initViews and
 * showLeadIfFirst, then registers a receiver for "statusesComment" that turns the dot on;
 * onDestroy unregisters it. Whether the dot shows is persisted through PrefsHelper's
 * new-comment-read flag. EventBus is registered only between onResume and onPause.
 * onActivityResult pushes an edited status into both pages.
 */
package im.yifei.seeu.module.statuses.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;
import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.module.statuses.adapter.FriendCirclePagerAdapter;
import im.yifei.seeu.module.statuses.fragment.AttentionFragment;
import im.yifei.seeu.module.statuses.fragment.LatestFragment;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.DensityUtils;
import im.yifei.seeu.widget.DragTopLayout;

public class MyFriendCicleActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private DragTopLayout dragLayout;
    private ViewPager viewPager;
    public FriendCirclePagerAdapter pagerAdapter;
    private RelativeLayout latestLayout;
    private RelativeLayout attentionLayout;
    private ImageView backIcon;
    private ImageView menuIcon;
    /**
     * Set from the launching intent in onCreate, before initViews reads it.
     */
    private boolean hasMsg = false;
    private ImageView redDot;
    private View latestLine;
    private View attentionLine;
    /**
     * Pixel value of 70dp, computed in onCreate before initViews hands it to dragLayout.
     */
    private int dragTopOffset;
    private LinearLayout llHead;
    View addButton;
    //新手引导页视图
    RelativeLayout leadLayout;
    //发布动态按钮
    ImageView leadAddIcon;
    public static boolean sLoaded = false;

    private GetCommentReceiveBroadCast commentReceiver;
    /**
     * Shows the dot and stores the comment as unread, so the next initViews also shows the dot
     * through the persisted flag.
     */
    public class GetCommentReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Analytics.trackError("收到评论消息广播","收到评论消息广播消息");
            if (redDot!=null) {
                redDot.setVisibility(View.VISIBLE);
                PrefsHelper.saveNewCommentRead(getBaseContext(),false);
            }
        }
    }
    private void initViews() {
        dragLayout = (DragTopLayout) findViewById(R.id.drag_layout);
        viewPager = (ViewPager) findViewById(R.id.vp);
        latestLayout = (RelativeLayout) findViewById(R.id.latestrl);
        attentionLayout = (RelativeLayout) findViewById(R.id.attentirl);
        backIcon = (ImageView) findViewById(R.id.mBackIV);
        addButton = findViewById(R.id.mAddIV);
        menuIcon = (ImageView) findViewById(R.id.mMenuIV);
        redDot = (ImageView) findViewById(R.id.redCircle);
        latestLine = findViewById(R.id.latestline);
        attentionLine = findViewById(R.id.attentionline);
        llHead = (LinearLayout) findViewById(R.id.ll_head);

        latestLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        addButton.setOnClickListener(this);
        menuIcon.setOnClickListener(this);

        //显示新手引导页以及实现相关逻辑

        leadLayout = (RelativeLayout)findViewById(R.id.leadRL);

            // This choice is then overridden at the PrefsHelper check below. For example, hasMsg
            // true with the flag saved as read ends with the dot GONE.
            if (hasMsg) {
                if (redDot!=null) {
                    redDot.setVisibility(View.VISIBLE);
                }
            } else {
                if (redDot!=null) {
                    redDot.setVisibility(View.GONE);
                }
            }

        // The adapter builds its two fragments once, so getItem(0) and getItem(1) in
        // onActivityResult reach the same instances the pager shows.
        pagerAdapter = new FriendCirclePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (PrefsHelper.isNewCommentRead(this)) {
            redDot.setVisibility(View.GONE);
        } else {
            redDot.setVisibility(View.VISIBLE);
        }

        // Dragging is switched off here, and the drag offset is set to the precomputed 70dp.
        dragLayout.setDragEnabled(false);
        dragLayout.setDragOffset(dragTopOffset);
        llHead.bringToFront();
    }

    // EventBus callback: toggles touch handling of the drag layout
    public void onEvent(Boolean b) {
        // Only delivered while the activity is resumed, because register and unregister follow
        // onResume and onPause.
        dragLayout.setTouchEnabled(b);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the underline in step with swipes; onClick toggles the same two views for taps.
        switch (position) {
            case 0:
                latestLine.setVisibility(View.VISIBLE);
                attentionLine.setVisibility(View.GONE);
                break;
            case 1:
                latestLine.setVisibility(View.GONE);
                attentionLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    //显示新手引导页
    public void showLeadIfFirst(){
        // Runs once. The stored "first_statuses" value is flipped to "false" right after the
        // overlay is shown. The header add button is hidden while the overlay's own add icon is on
        // screen.
        if (PrefsHelper.getPrefString(this, "first_statuses").equals("true")) {
            addButton.setVisibility(View.GONE);
            leadAddIcon = (ImageView) findViewById(R.id.mImagLeadAddStatues);
            leadAddIcon.setOnClickListener(this);
            leadLayout.setOnClickListener(this);
            leadLayout.setVisibility(View.VISIBLE);
            PrefsHelper.saveOption(this, "first_statuses", "false");
        }
    }

    //由于动态的点赞数和状态数需要刷新所有动态的fragment页面,用以同步
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Analytics.trackError("return","resultCode : " + resultCode+" "+data);
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK results are handled. If "likeCount" is missing, it defaults to the
            // status's own like count string parsed as an int, for example "12" gives 12.
            StatusesInfor statusesInfor = data.getParcelableExtra("statusesInfor");
            boolean isLike = data.getBooleanExtra("isLike",false);
            int likeCount = data.getIntExtra("likeCount",Integer.parseInt(statusesInfor.getLikeCount()));
            ((LatestFragment)pagerAdapter.getItem(0)).updateStatus(statusesInfor,isLike,likeCount);
            ((AttentionFragment)pagerAdapter.getItem(1)).updateStatus(statusesInfor,isLike,likeCount);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mMenuIV:
                // Clears the dot, stores the comment as read, broadcasts "setGone", and only then
                // opens the notifications screen with "10401".
                redDot.setVisibility(View.GONE);
                PrefsHelper.saveNewCommentRead(this, true);
                Intent intent = new Intent("setGone");
                sendBroadcast(intent);
                StatusesNotificationsActivity.start(this,"10401");
                break;
            case R.id.mBackIV:
                finish();
                break;
            case R.id.mAddIV:
                ReleaseDynamicActivity.launch(this);
                break;
            case R.id.latestrl:
                // Switches only when another page is showing. The underline is set here as well as
                // in onPageSelected.
                if (viewPager.getCurrentItem()!=0) {
                    viewPager.setCurrentItem(0);
                    latestLine.setVisibility(View.VISIBLE);
                    attentionLine.setVisibility(View.GONE);
                }
                break;
            case R.id.attentirl:
                if (viewPager.getCurrentItem()!=1) {
                    viewPager.setCurrentItem(1);
                    latestLine.setVisibility(View.GONE);
                    attentionLine.setVisibility(View.VISIBLE);
                }
                break;
            // Only this icon dismisses the overlay. A tap elsewhere on leadLayout falls to default
            // and leaves it showing.
            case R.id.mImagLeadAddStatues:
                addButton.setVisibility(View.VISIBLE);
                leadLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        setContentView(R.layout.myfriendcircle);
        hasMsg = getIntent().getBooleanExtra("hasMsg", false);
        dragTopOffset = DensityUtils.dpToPx(this, 70.0F);
        initViews();
        showLeadIfFirst();

        // Registered after initViews, so redDot is already bound when a broadcast arrives.
        commentReceiver = new GetCommentReceiveBroadCast();
        //这里还可以写多个Action
        IntentFilter filter = new IntentFilter();
        filter.addAction("statusesComment");
        registerReceiver(commentReceiver,filter);

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(commentReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {            // 表示按返回键 时的操作
            // While the guide overlay is visible, this branch does not finish. In both cases the
            // key is still passed to super.
            if (leadLayout.getVisibility() == View.VISIBLE) {

            } else {
                finish();    // 退出activity
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }


}

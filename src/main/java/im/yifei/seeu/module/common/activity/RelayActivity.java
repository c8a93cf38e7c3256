/*
 * Shows recommended users one per page in a swipeable pager and lets the viewer request a video
 * call with the user on screen. Each onResume fetches the list from a cloud function, then
 * rebuilds users and one inflated page view per user. It then applies the first page's state by
 * calling onPageSelected(0). The pager callbacks and the arrow taps keep currentPosition and
 * currentUserId in step, and the call button reads currentUserId. An empty result or a failed
 * fetch closes the screen.
 */
package im.yifei.seeu.module.common.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.FunctionCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.bean.User;
import util.ToastUtils;
import im.yifei.seeu.module.videocall.activity.FriendsVideoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推荐用户翻页界面
 */
public class RelayActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    TextView messageText, applyCallText;
    ViewPager viewPager;
    ImageView goIcon, upIcon, leftArrow, rightArrow;
    ImageView backIcon;
    RelayPagerAdapter adapter;
    private LayoutInflater inflater;
    /**
     * One pre-inflated view per entry in users, at the same index; the adapter's count is this
     * list's size, so the two lists must be rebuilt together.
     */
    private List<View> pageViews = new ArrayList<View>();
    private List<User> users = new ArrayList<User>();
    /**
     * Id of the user on the page now shown; it stays empty until the first load succeeds and is
     * checked before a call is started.
     */
    String currentUserId = "";
    int currentPosition = 0;

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // State 1 is dragging and 2 is settling: while a finger drags, the up icon replaces the go
        // icon, and once the pager settles the go icon comes back. Idle (0) changes nothing.
        switch (arg0) {
            case 1:
                goIcon.setVisibility(View.GONE);
                upIcon.setVisibility(View.VISIBLE);

                break;
            case 2:
                goIcon.setVisibility(View.VISIBLE);
                upIcon.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (viewPager != null) {
            viewPager.invalidate();
        }
    }

    @Override
    public void onPageSelected(int pos) {
        // Index pos is valid in users because the pager's page count is pageViews.size(), which
        // initPager builds from users.size().
        currentUserId = users.get(pos).getObjectId();
        currentPosition = pos;
        // With 3 users: pos 0 hides the left arrow, pos 2 hides the right one (2 + 1 == 3), and
        // pos 1 shows both.
        if (currentPosition == 0) {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.VISIBLE);
        } else if (currentPosition + 1 == users.size()) {
            rightArrow.setVisibility(View.GONE);
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    public void initViews() {
        messageText = (TextView) findViewById(R.id.messageTV);
        applyCallText = (TextView) findViewById(R.id.applyCallTV);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        goIcon = (ImageView) findViewById(R.id.mImagUGo);
        upIcon = (ImageView) findViewById(R.id.mImagUUp);
        leftArrow = (ImageView) findViewById(R.id.mImagLeft);
        rightArrow = (ImageView) findViewById(R.id.mImagRight);
        backIcon = (ImageView) findViewById(R.id.mImagBack);

        // The pager starts on its first page, so there is nothing to the left yet.
        leftArrow.setVisibility(View.GONE);
        applyCallText.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }

    /**
     * Inflates a fresh page view per user and installs a new adapter, replacing any pages from an
     * earlier load.
     */
    public void initPager() {
        inflater = getLayoutInflater();
        pageViews = new ArrayList<View>();
        for (int i = 0; i < users.size(); i++) {
            View view = inflater.inflate(R.layout.vp_relay_item, null);
            pageViews.add(view);
        }
        adapter = new RelayPagerAdapter();
        viewPager.setAdapter(adapter);
    }

    /**
     * Runs on every onResume, so the list is refreshed each time the screen returns. Each map in
     * the result is copied into a new User through AVUtils, keeping the server order.
     */
    public void loadRecommendUsers() {
        AVCloud.callFunctionInBackground("GetRecommendUsers", null, new FunctionCallback<List<HashMap>>() {
            @Override
            public void done(List<HashMap> hashMaps, AVException e) {
                if (e == null) {
                    if (hashMaps.size() > 0) {
                        // Cleared before filling so that a refresh replaces the old users instead
                        // of appending to them.
                        users.clear();
                        for (int i = 0; i < hashMaps.size(); i++) {
                            User user = new User();
                            AVUtils.copyPropertiesFromMapToAVObject(hashMaps.get(i), user);
                            users.add(user);
                        }
                        currentUserId = users.get(0).getObjectId();
                        initPager();
                        // Applies the first page's position, user id and arrow state directly,
                        // instead of waiting for a pager callback.
                        onPageSelected(0);
                    } else
                        finish();
                } else {
                    finish();
                    ToastUtils.showError(e);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The call button starts a video call only with a non-empty currentUserId. Each arrow
        // moves one page from currentPosition, and onPageSelected updates the position and arrows
        // when the page changes.
        switch (v.getId()) {
            case R.id.applyCallTV:
                if (currentUserId != null && !currentUserId.equals(""))
                    FriendsVideoActivity.startCall(this, currentUserId, true);
                else
                    ToastUtils.showShort("此用户已丢失");
                break;
            case R.id.mImagLeft:
                // The left arrow is hidden on page 0, so this tap comes from page 1 or later.
                viewPager.setCurrentItem(currentPosition - 1);
                if (currentPosition == 0)
                    leftArrow.setVisibility(View.GONE);
                break;
            case R.id.mImagRight:
                viewPager.setCurrentItem(currentPosition + 1);
                if (currentPosition + 1 == users.size()) {
                    rightArrow.setVisibility(View.GONE);
                }
                break;
            case R.id.mImagBack:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relay);
        initViews();

        // Registered after initViews so the arrow and icon views exist before any page callback;
        // the data itself is loaded in onResume.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRecommendUsers();
    }

    /**
     * Pages are the pre-inflated views in pageViews. instantiateItem fills one from the user at
     * the same index and adds it to the container, and destroyItem removes it, so the same view
     * can be added again later.
     */
    class RelayPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            System.out.println("pos:" + position);
            View view = pageViews.get(position);
            User user = users.get(position);

            ImageView mImagAvatar = (ImageView) view.findViewById(R.id.mImagAvatar);
            ImageView mImagSex = (ImageView) view.findViewById(R.id.mImagSex);
            TextView nicknameTV = (TextView) view.findViewById(R.id.nicknameTV);
            TextView ageTV = (TextView) view.findViewById(R.id.ageTV);
            TextView signatureTV = (TextView) view.findViewById(R.id.signatureTV);
            TextView priceTV = (TextView) view.findViewById(R.id.priceTV);

            ImageLoaderHelper.displayImage(mImagAvatar, user.getAvatarUrl());
            // Only the exact value "male" gets the man icon; any other value gets the woman icon.
            if(user.getGender().equals("male"))
                mImagSex.setImageResource(R.drawable.iv_sex_man_icon);
            else
                mImagSex.setImageResource(R.drawable.iv_sex_woman_icon);
            nicknameTV.setText(user.getNickname());
            ageTV.setText(user.getAgeText());
            signatureTV.setText(user.getSignature());
            // Zero chat points shows the free label; otherwise, for example, 30 points shows
            // "30U币/分钟", a per-minute price.
            if (user.getChatPoints() == 0)
                priceTV.setText("免费");
            else
                priceTV.setText(user.getChatPoints() + "U币/分钟");
            container.addView(view);

            return pageViews.get(position);
        }
    }
}

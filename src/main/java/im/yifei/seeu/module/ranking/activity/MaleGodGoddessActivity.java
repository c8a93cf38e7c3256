/*
 * Shows the gender-split popularity ranking screen: a two-page pager (female list first, male list
 * second), a panel for picking the ranking period, and a row with the current user's own rank and
 * like count. onCreate inflates the layout, binds every view and listener in initViews, fills the
 * user row from User.getCurrentUser(), then requests the all-time rank. Tab taps and swipes keep
 * the selected and unselected gender labels and the red underline in step with the pager page.
 * Picking a period swaps the period labels, posts a RankingTypeEvent on the default EventBus,
 * reloads the own rank from CloudApi2 and shows the cached like count for that period.
 */
package im.yifei.seeu.module.ranking.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.ranking.adapter.RankingPagerAdapter;

/**
 * The activity is its own page-change and click listener, so one onClick switch on the view id
 * handles every registered view.
 */
public class MaleGodGoddessActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    ImageView backImage; // back button
    ImageView goddessImage; // show selector layout image
    ImageView pressGoddessImage; // press selector image
    ImageView avatarImage; // user avatar
    ImageView sexImage; // Gender map
    ImageView heartImage; // heart map
    RelativeLayout rankingLayout; // ranking button
    RelativeLayout myRankLayout; // My ranking layout
    RelativeLayout screenLayout; // screen layout
    LinearLayout rankingNameLayout; // ranking name layout
    TextView rankingNameView; // ranking name

    TextView totalRankingView; // total button name
    TextView totalChooseRankingView; // total selected button

    TextView quarterlyRankingView; // quater button
    TextView quarterlyChooseRankingView; // quarter selected quarter button

    TextView monthlyRankingView;  // Monthly name button
    TextView monthlyChooseView;   // monthly selected button

    TextView weekRankingView;   // week button
    TextView weekChooseView;    // week seleceted button

    TextView goddessChooseView; // female selected button
    TextView goddessView; // female

    TextView menGodView;   // male button
    TextView menGodChooseView; // male selected

    TextView rankingView;  // my ranking
    TextView nickNameView;  // my nickname
    TextView ageView;  // my age
    TextView addressView; // my address
    TextView likeNumView; //my typed likenum
    View womanLine;  // Female selected line
    View manLine;   // male selected line

    ViewPager viewPager;
    RankingPagerAdapter pagerAdapter;

    /**
     * Flipped by each rankingRV tap; a screenRV tap always resets it to true.
     */
    boolean panelOpen = true; // true while the screen panel is hidden

    /**
     * The context must be an Activity, because it is cast for overridePendingTransition. CLEAR_TOP
     * brings an existing instance in the task forward and finishes the activities above it,
     * instead of stacking a second copy.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MaleGodGoddessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    /**
     * The interface requires both scroll callbacks, and both are left empty; only page selection
     * matters here.
     */
    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    // add listener for viewPager when switching page, selectedView of buttons should change too
    @Override
    public void onPageSelected(int position) {
        // Page 0 is FemaleRankingFragment and page 1 is MaleRankingFragment, following the add
        // order in RankingPagerAdapter. Each case shows the selected label and underline for its
        // own page and the plain label for the other page; any other position changes nothing.
        switch (position) {
            case 0:
                goddessChooseView.setVisibility(View.VISIBLE);
                goddessView.setVisibility(View.GONE);
                menGodView.setVisibility(View.VISIBLE);
                menGodChooseView.setVisibility(View.GONE);
                womanLine.setVisibility(View.VISIBLE);
                manLine.setVisibility(View.GONE);
                break;
            case 1:
                goddessChooseView.setVisibility(View.GONE);
                goddessView.setVisibility(View.VISIBLE);
                menGodView.setVisibility(View.GONE);
                menGodChooseView.setVisibility(View.VISIBLE);
                womanLine.setVisibility(View.GONE);
                manLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fetches the current user's rank for the given period into rankingView. User.getCurrentUser()
     * must be non-null.
     */
    public void loadRanking(String type) {
        // The request is asynchronous, so rankingView keeps its old text until onSuccess runs. The
        // period string passes through unchanged: "all", "quarter", "month" or "week", as sent
        // from onCreate and onClick.
        CloudApi2.getVideoLikeSelfRanking(User.getCurrentUser().getObjectId(), type, new ApiCallback<Integer>() {
            @Override
            public void onError(AVException e) {
                LogUtils.b(e);
                // Only error code 1021 hides the own-rank row. INVISIBLE keeps its space, and a
                // later successful load makes it visible again. Other errors are just logged and the
                // previous rank text stays.
                if (e.getCode() == 1021) {
                    myRankLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSuccess(Integer num) {
                LogUtils.b(num);
                // The rank is shown as a plain number, so a rank of 12 becomes "12".
                rankingView.setText(num + "");
                myRankLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    //init views
    public void initViews() {
        // This must run after setContentView, because each findViewById searches the inflated
        // activity_male_god_goddess layout and returns null before it exists.
        backImage = (ImageView) findViewById(R.id.mImagBack);
        goddessImage = (ImageView) findViewById(R.id.mImagGodess);
        pressGoddessImage = (ImageView) findViewById(R.id.mImagPressGodess);
        avatarImage = (ImageView) findViewById(R.id.mImagAvatar);
        sexImage = (ImageView) findViewById(R.id.mImagSex);
        heartImage = (ImageView) findViewById(R.id.mImagHeart);

        rankingLayout = (RelativeLayout) findViewById(R.id.rankingRV);
        myRankLayout = (RelativeLayout) findViewById(R.id.myRankRV);
        screenLayout = (RelativeLayout) findViewById(R.id.screenRV);

        rankingNameLayout = (LinearLayout) findViewById(R.id.rankingNameLT);
        rankingNameView = (TextView) findViewById(R.id.rankingNameTV);

        totalRankingView = (TextView) findViewById(R.id.totalRankingTV);
        totalChooseRankingView = (TextView) findViewById(R.id.totalChooseRankingTV);

        quarterlyRankingView = (TextView) findViewById(R.id.quarterlyRankingTV);
        quarterlyChooseRankingView = (TextView) findViewById(R.id.quarterlyChooseRankingTV);

        monthlyRankingView = (TextView) findViewById(R.id.monthlyRankingTV);
        monthlyChooseView = (TextView) findViewById(R.id.monthlyChooseRankingTV);

        weekRankingView = (TextView) findViewById(R.id.weekRankingTV);
        weekChooseView = (TextView) findViewById(R.id.weekChooseRankingTV);


        goddessChooseView = (TextView) findViewById(R.id.goddessChooseTV);
        goddessView = (TextView) findViewById(R.id.goddessTV);

        menGodView = (TextView) findViewById(R.id.menGodTV);
        menGodChooseView = (TextView) findViewById(R.id.menGodChooseTV);

        rankingView = (TextView) findViewById(R.id.rankingTV);
        nickNameView = (TextView) findViewById(R.id.nickNameTV);
        ageView = (TextView) findViewById(R.id.ageTV);
        addressView = (TextView) findViewById(R.id.addressTV);
        likeNumView = (TextView) findViewById(R.id.likeNumTV);

        womanLine = findViewById(R.id.lineWomanRed);
        manLine = findViewById(R.id.lineManRed);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter puts the female page at index 0 and the male page at index 1, and the tab
        // code in this class relies on that order.
        pagerAdapter = new RankingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Sends swipes to onPageSelected, so the gender labels follow the visible page.
        viewPager.setOnPageChangeListener(this);


        // The four selected-period labels are registered too, but onClick has no case for their
        // ids, so tapping them does nothing. The selected gender labels are not registered.
        backImage.setOnClickListener(this);
        rankingLayout.setOnClickListener(this);
        screenLayout.setOnClickListener(this);
        totalRankingView.setOnClickListener(this);
        totalChooseRankingView.setOnClickListener(this);
        quarterlyRankingView.setOnClickListener(this);
        quarterlyChooseRankingView.setOnClickListener(this);
        monthlyRankingView.setOnClickListener(this);
        monthlyChooseView.setOnClickListener(this);
        weekRankingView.setOnClickListener(this);
        weekChooseView.setOnClickListener(this);
        goddessView.setOnClickListener(this);
        menGodView.setOnClickListener(this);

    }


    /**
     * Fills the own row from the locally cached current user without a network call;
     * User.getCurrentUser() and its gender must be non-null. Province and city are joined with no
     * separator. A null like count leaves the layout's default text. Any gender other than "male"
     * gets the red female styling, the same rule RankingAdapter uses for list rows.
     */
    public void loadUserInfo() {

        ImageLoaderHelper.displayImageWithSampling
                (this, avatarImage, 500, User.getCurrentUser().getAvatarUrl());
        nickNameView.setText(User.getCurrentUser().getNickname());
        ageView.setText(User.getCurrentUser().getAgeText());
        addressView.setText(User.getCurrentUser().getProvince() + User.getCurrentUser().getCity());
        if (User.getCurrentUser().getLikeNum() != null) {
            likeNumView.setText(User.getCurrentUser().getLikeNum() + "");
        }


        if (User.getCurrentUser().getGender().equals("male")) {
            sexImage.setImageResource(R.drawable.iv_sex_man_blue);
            ageView.setTextColor(getResources().getColor(R.color.green));
            heartImage.setImageResource(R.drawable.iv_heart_blue);
        } else {
            sexImage.setImageResource(R.drawable.iv_sex_woman_red);
            ageView.setTextColor(getResources().getColor(R.color.red));
            heartImage.setImageResource(R.drawable.iv_heart_red);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids that match no case fall through with no effect.
        switch (v.getId()) {
            //back button clicked
            case R.id.mImagBack:
                finish();
                // This is called right after finish so that the exit plays the reverse of the
                // slide used in start.
                overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
                break;

            //show screen layout
            case R.id.rankingRV:
                // The button toggles the panel. When panelOpen is true, the panel and the pressed
                // icon appear and the flag becomes false; the next tap hides them again and sets
                // the flag back to true.
                if (panelOpen) {
                    panelOpen = false;
                    rankingNameLayout.setVisibility(View.VISIBLE);
                    rankingNameView.setTextColor(getResources().getColor(R.color.white_half));
                    goddessImage.setVisibility(View.GONE);
                    pressGoddessImage.setVisibility(View.VISIBLE);
                    screenLayout.setVisibility(View.VISIBLE);
                } else {
                    panelOpen = true;
                    rankingNameLayout.setVisibility(View.GONE);
                    rankingNameView.setTextColor(getResources().getColor(R.color.white));
                    goddessImage.setVisibility(View.VISIBLE);
                    pressGoddessImage.setVisibility(View.GONE);
                    screenLayout.setVisibility(View.GONE);
                }
                break;

            // female selected
            case R.id.goddessTV:
                // The pager is moved only if needed. When it moves, onPageSelected applies the
                // same visibilities; the explicit settings below also cover a tap while page 0 is
                // already current.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
                goddessChooseView.setVisibility(View.VISIBLE);
                goddessView.setVisibility(View.GONE);
                menGodView.setVisibility(View.VISIBLE);
                menGodChooseView.setVisibility(View.GONE);
                womanLine.setVisibility(View.VISIBLE);
                manLine.setVisibility(View.GONE);
                break;

            // male selected
            case R.id.menGodTV:
                // Mirrors the goddess case for page 1.
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
                goddessChooseView.setVisibility(View.GONE);
                goddessView.setVisibility(View.VISIBLE);
                menGodView.setVisibility(View.GONE);
                menGodChooseView.setVisibility(View.VISIBLE);
                womanLine.setVisibility(View.GONE);
                manLine.setVisibility(View.VISIBLE);
                break;

            case R.id.screenRV:

                // Tapping the overlay closes the panel in the same way as the second rankingRV
                // tap, so panelOpen stays consistent with what is shown.
                panelOpen = true;
                rankingNameLayout.setVisibility(View.GONE);
                rankingNameView.setTextColor(getResources().getColor(R.color.white));
                goddessImage.setVisibility(View.VISIBLE);
                pressGoddessImage.setVisibility(View.GONE);
                screenLayout.setVisibility(View.GONE);
                break;


            // Each period case shows the selected label for its own period and the plain label for
            // the other three. It then posts the period string, reloads the own rank and shows the
            // matching cached like count. The panel stays open after a choice.
            case R.id.totalRankingTV:
                rankingNameView.setText("总排行");
                totalRankingView.setVisibility(View.GONE);
                totalChooseRankingView.setVisibility(View.VISIBLE);

                quarterlyRankingView.setVisibility(View.VISIBLE);
                quarterlyChooseRankingView.setVisibility(View.GONE);

                monthlyRankingView.setVisibility(View.VISIBLE);
                monthlyChooseView.setVisibility(View.GONE);

                weekRankingView.setVisibility(View.VISIBLE);
                weekChooseView.setVisibility(View.GONE);

                // "all", "quarter", "month" and "week" are the same strings RankingAdapter
                // compares rankType against and that loadRanking sends to CloudApi2. Any EventBus
                // subscriber for RankingTypeEvent receives the new period.
                EventBus.getDefault().post(new RankingTypeEvent("all"));
                loadRanking("all");
                // A null cached count leaves the previous period's number in likeNumView; the
                // quarter, month and week cases follow the same pattern with their own getters.
                if (User.getCurrentUser().getLikeNum() != null) {
                    likeNumView.setText(User.getCurrentUser().getLikeNum() + "");
                }
                break;

            case R.id.quarterlyRankingTV:
                rankingNameView.setText("季排行");
                totalRankingView.setVisibility(View.VISIBLE);
                totalChooseRankingView.setVisibility(View.GONE);

                quarterlyRankingView.setVisibility(View.GONE);
                quarterlyChooseRankingView.setVisibility(View.VISIBLE);

                monthlyRankingView.setVisibility(View.VISIBLE);
                monthlyChooseView.setVisibility(View.GONE);

                weekRankingView.setVisibility(View.VISIBLE);
                weekChooseView.setVisibility(View.GONE);

                EventBus.getDefault().post(new RankingTypeEvent("quarter"));
                loadRanking("quarter");

                if (User.getCurrentUser().getQuarterLikeNum() != null) {
                    likeNumView.setText(User.getCurrentUser().getQuarterLikeNum() + "");
                }
                break;

            case R.id.monthlyRankingTV:
                rankingNameView.setText("月排行");
                totalRankingView.setVisibility(View.VISIBLE);
                totalChooseRankingView.setVisibility(View.GONE);

                quarterlyRankingView.setVisibility(View.VISIBLE);
                quarterlyChooseRankingView.setVisibility(View.GONE);

                monthlyRankingView.setVisibility(View.GONE);
                monthlyChooseView.setVisibility(View.VISIBLE);

                weekRankingView.setVisibility(View.VISIBLE);
                weekChooseView.setVisibility(View.GONE);

                EventBus.getDefault().post(new RankingTypeEvent("month"));
                loadRanking("month");
                if (User.getCurrentUser().getMonthLikeNum() != null) {
                    likeNumView.setText(User.getCurrentUser().getMonthLikeNum() + "");
                }

                break;

            case R.id.weekRankingTV:
                rankingNameView.setText("周排行");
                totalRankingView.setVisibility(View.VISIBLE);
                totalChooseRankingView.setVisibility(View.GONE);

                quarterlyRankingView.setVisibility(View.VISIBLE);
                quarterlyChooseRankingView.setVisibility(View.GONE);

                monthlyRankingView.setVisibility(View.VISIBLE);
                monthlyChooseView.setVisibility(View.GONE);

                weekRankingView.setVisibility(View.GONE);
                weekChooseView.setVisibility(View.VISIBLE);

                EventBus.getDefault().post(new RankingTypeEvent("week"));
                loadRanking("week");
                if (User.getCurrentUser().getWeekLikeNum() != null) {
                    likeNumView.setText(User.getCurrentUser().getWeekLikeNum() + "");
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_male_god_goddess);

        // initViews must follow setContentView, and both loads write to fields that initViews
        // binds, so this order matters. The first rank request uses the all-time period, before
        // any period has been picked.
        initViews();
        loadUserInfo();
        loadRanking("all");
    }
}

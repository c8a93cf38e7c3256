/*
 * Hosts a two-page mall screen: a ViewPager of fragments from ExchangeHistoryPagerAdapter, two
 * image tabs whose selected state mirrors the current page, a home button and a charge link.
 * onCreate binds the views first and then calls initViewPager, which needs the tab fields already
 * set. Tab clicks move the pager and set both tabs directly, while swipes reach onPageSelected,
 * which sets the same states, so for pages 0 and 1 exactly one tab ends up selected. Leaving by
 * home button or back key plays a left-to-right slide that mirrors the right-to-left entry from
 * start.
 */
package im.yifei.seeu.module.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.module.mall.adapter.ExchangeHistoryPagerAdapter;

public class ShopActivity extends BaseActivity implements ViewPager.OnPageChangeListener, android.view.View.OnClickListener {
    /**
     * Opens the screen with FLAG_ACTIVITY_CLEAR_TOP, so an instance already in the task is brought
     * forward with the activities above it cleared. The context is cast to Activity for the entry
     * animation, so it must be an Activity or the cast throws after the start call.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ShopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    private ViewPager viewPager;
    private ImageView homeButton;
    private ImageView vipTab;
    private ImageView equalTab;
    private TextView chargeText;

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        ExchangeHistoryPagerAdapter adapter = new ExchangeHistoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // Page 0 is shown first, so its tab is marked here directly rather than through a
        // page-change callback.
        vipTab.setSelected(true);
    }

    // Page-change callback taking a single int; nothing to do here.
    @Override
    public void onPageScrollStateChanged(int value) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // Keeps the tab selection in step with the given page index.
    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 or 1 leaves both tabs as they were.
        switch (position) {
            case 0:
                vipTab.setSelected(true);
                equalTab.setSelected(false);
                break;
            case 1:
                vipTab.setSelected(false);
                equalTab.setSelected(true);
                break;
        }
    }

    /**
     * Handles the four views registered in onCreate; ids not listed fall through with no effect.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
                finish();
                overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
                break;
            case R.id.iv_vip:
                // Tabs are set here as well, so clicking the tab of the page already shown still
                // leaves the states right.
                viewPager.setCurrentItem(0);
                vipTab.setSelected(true);
                equalTab.setSelected(false);
                break;
            case R.id.iv_equal:
                viewPager.setCurrentItem(1);
                vipTab.setSelected(false);
                equalTab.setSelected(true);
                break;
            case R.id.tv_charge:
                // The charge link opens the purchase screen; this activity stays open underneath.
                BuyUIconActivity.start(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        homeButton = (ImageView) findViewById(R.id.iv_home);
        vipTab = (ImageView) findViewById(R.id.iv_vip);
        equalTab = (ImageView) findViewById(R.id.iv_equal);
        chargeText = (TextView) findViewById(R.id.tv_charge);

        // Must follow the findViewById calls above, because it marks vipTab selected.
        initViewPager();

        homeButton.setOnClickListener(this);
        vipTab.setOnClickListener(this);
        equalTab.setOnClickListener(this);
        chargeText.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with the reverse slide, then still hands the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Hosts a two-page ViewPager with two image tabs and an action label above it. Swiping and tapping
 * a tab both keep the tabs' selected states in step with the page. The label shows a recharge text
 * on page 0 and a withdraw text on page 1. Tapping it either opens BuyUIconActivity or asks page
 * 1's PointFragment to act. Every activity result is forwarded to the fragment at page 1.
 */
package im.yifei.seeu.module.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.module.mall.adapter.MallPagerAdapter;
import im.yifei.seeu.module.mall.fragment.PointFragment;

public class AccountActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager vp;
	MallPagerAdapter adapter;

	/**
	 * Callers pass the page to open as the "position" extra. The context must be an Activity,
	 * because it is cast to set the slide transition; any other context throws ClassCastException
	 * after the launch has already happened.
	 */
	public static void start(Context context, int position) {
		Intent intent = new Intent(context, AccountActivity.class);
		intent.putExtra("position", position);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.normal_in_from_right, R.anim.normal_out_to_left);
	}

	/**
	 * Must run after bindViews, because it uses the views bound there. It starts on page 0 with
	 * the first tab selected, and onCreate may then move the pager.
	 */
	private void setupPager() {
		adapter = new MallPagerAdapter(getSupportFragmentManager());
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);
		vp.setCurrentItem(0);
		uiconTab.setSelected(true);
		chargeText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		uiconTab.setOnClickListener(this);
		pointTab.setOnClickListener(this);
	}

	private void bindViews() {
		vp = (ViewPager) findViewById(R.id.vPager);
		chargeText = (TextView) findViewById(R.id.tv_charge);
		backButton = (ImageView) findViewById(R.id.iv_back);
		uiconTab = (ImageView) findViewById(R.id.iv_uicon);
		pointTab = (ImageView) findViewById(R.id.iv_point);
	}

	private ImageView backButton;
	private TextView chargeText;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Only pages 0 and 1 are handled; any other index leaves the tabs and the label text
	 * unchanged.
	 */
	@Override
	public void onPageSelected(int i) {
		switch (i) {
		case 0:
			uiconTab.setSelected(true);
			pointTab.setSelected(false);
			chargeText.setText("充值");
			break;
		case 1:
			uiconTab.setSelected(false);
			pointTab.setSelected(true);
			chargeText.setText("提现");
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded to the fragment at page 1 whatever the requestCode is.
		Fragment fragment = (Fragment) adapter.instantiateItem(vp, 1);
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_charge:
			// The label's meaning comes from which tab is selected, not from the pager itself.
			// onPageSelected and the tab clicks keep the two in step.
			if (uiconTab.isSelected()) {
				// 充值
				BuyUIconActivity.start(this);
			} else {
				// 提现
				((PointFragment) adapter.getItem(1)).triggerCurrentPoint();
			}
			break;
		// The tab states are set here right away, and then again by onPageSelected, which also
		// updates the label text.
		case R.id.iv_uicon:
			uiconTab.setSelected(true);
			pointTab.setSelected(false);
			vp.setCurrentItem(0);
			break;
		case R.id.iv_point:
			uiconTab.setSelected(false);
			pointTab.setSelected(true);
			vp.setCurrentItem(1);
		}
	}

	private ImageView uiconTab;
	private ImageView pointTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		bindViews();
		setupPager();

		// Defaults to 0 when the extra is absent. For example, start(ctx, 1) opens the withdraw
		// page.
		int position = getIntent().getIntExtra("position", 0);
		// A position not below the adapter's page count is ignored, and the pager
		// stays on page 0.
		if (position < adapter.getCount()) {
			vp.setCurrentItem(position);
		}
	}
}

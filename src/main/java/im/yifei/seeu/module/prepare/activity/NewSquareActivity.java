/*
 * Hosts a one-page ViewPager holding a SquareFragment. It also has a pair of toggles that open and
 * close that fragment's filter, and a button that opens the release screen. start() splits the
 * stored "square" string on '$' and passes the parts as an extra. onCreate keeps them in
 * squareArgs before initViews runs, because the adapter's constructor copies squareArgs into the
 * fragment's arguments. Only one of appearText and disappearText is visible at a time.
 */
package im.yifei.seeu.module.prepare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.module.prepare.feed.SquareFragment;
import im.yifei.seeu.module.statuses.activity.ReleaseDynamicActivity;
import im.yifei.seeu.util.Analytics;

import java.util.ArrayList;
import java.util.List;

public class NewSquareActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private SquarePagerAdapter pagerAdapter;
	private List<Fragment> fragments;
	private SquareFragment squareFragment;

	private TextView appearText, disappearText;

	private FloatingActionButton addButton;

	private String[] squareArgs;

	public static void start(Context context) {
		Intent starter = new Intent(context, NewSquareActivity.class);
		starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The '$' is escaped because split takes a regex, so "a$b" gives ["a","b"]. An empty
		// stored string splits to [""], so the extra is left out and squareArgs ends up null.
		String[] squares = SeeUApplication.getInstance().appHelper.getAsString("square").split("\\$");
		if (!squares[0].equals("")) {
			starter.putExtra("square", squares);
		}
		context.startActivity(starter);
		((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		appearText = (TextView) findViewById(R.id.tv_appear_screen);
		disappearText = (TextView) findViewById(R.id.tv_disappear_screen);
		addButton = (FloatingActionButton) findViewById(R.id.mAddIV);

		// The adapter constructor reads squareArgs, so it must already be set when this runs.
		pagerAdapter = new SquarePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		appearText.setOnClickListener(this);
		disappearText.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	/**
	 * 显示打开筛选按钮，隐藏关闭筛选按钮
	 */
	public void showAppearScreen() {
		appearText.setVisibility(View.VISIBLE);
		disappearText.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_appear_screen://点击打开筛选
				// Asks the adapter for the page-0 fragment, which reuses the fragment already
				// added by the pager instead of the list entry.
				squareFragment = (SquareFragment) pagerAdapter.instantiateItem(viewPager, 0);
				squareFragment.showFilter();
				appearText.setVisibility(View.GONE);
				disappearText.setVisibility(View.VISIBLE);
				//延迟500毫秒后恢复可点击
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						disappearText.setClickable(true);
					}
				}, 500);
				break;
			case R.id.tv_disappear_screen://点击关闭筛选
				squareFragment = (SquareFragment) pagerAdapter.instantiateItem(viewPager, 0);
				squareFragment.dismissFilter();
				String disappearScreen = "可以点击";
				// Logs an event through Analytics.trackError, with the same text as name and
				// value.
				Analytics.trackError(disappearScreen, disappearScreen);
				appearText.setVisibility(View.VISIBLE);
				disappearText.setVisibility(View.GONE);
				//延迟500毫秒后恢复可点击
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						appearText.setClickable(true);
						String appear = "筛选可以点击";
						Analytics.trackError(appear, "可以点击");
					}
				}, 500);
				break;
			case R.id.mAddIV:
				ReleaseDynamicActivity.launch(this);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_square);
		squareArgs = getIntent().getStringArrayExtra("square");
		initViews();
	}

	/**
	 * The constructor fills the activity's fragments field with a single SquareFragment that
	 * receives squareArgs under "square". getCount is fixed at 1 and titles has one entry, so the
	 * only valid position is 0.
	 */
	public class SquarePagerAdapter extends FragmentPagerAdapter {

		final String[] titles = {"用户"};

		public SquarePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			// This assigns the outer activity's field, replacing its list each time an adapter is
			// built.
			fragments = new ArrayList<Fragment>();
			SquareFragment squareFragment = new SquareFragment();
			Bundle bundle = new Bundle();
			bundle.putStringArray("square", squareArgs);
			squareFragment.setArguments(bundle);
			fragments.add(squareFragment);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
